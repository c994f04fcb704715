/*
 * Pairs a deduplicated chat message list with the list's size before deduplication, so callers can
 * compare the two and tell how many duplicates were dropped.
 */
package com.obronix.common.newimcomponent.domain.entity;

import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

import java.util.List;

public class ListUniqWrapper<T extends NWChatMessageEntity<?>> {

    /**
     * 去重后的数据
     */
    public List<T> dataAfterUniq;

    /**
     * 去重前数据规模大小
     */
    public int sizeBeforeUniq;

    public ListUniqWrapper(final List<T> dataAfterUniq, int sizeBeforeUniq) {
        this.dataAfterUniq = dataAfterUniq;
        this.sizeBeforeUniq = sizeBeforeUniq;
    }
}
