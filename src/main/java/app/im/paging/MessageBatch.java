/*
 * Pairs a list of chat messages with a separate count. Both are public and set by the constructor,
 * and count is not derived from items.
 */
package app.im.paging;

import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

import java.util.List;

public class MessageBatch<T extends NWChatMessageEntity<?>> {
    public List<T> items;
    public int count;

    public MessageBatch(List<T> items, int count) {
        this.items = items;
        this.count = count;
    }
}
