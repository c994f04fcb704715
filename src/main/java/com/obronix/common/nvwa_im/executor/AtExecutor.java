/*
 * Builds an NWAtContent from a cache map: the text comes from the top-level "content" entry, while
 * type and users come from the nested real-data map.
 */
package com.obronix.common.nvwa_im.executor;

import com.obronix.common.newimcomponent.net.model.NWAtContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import java.util.List;
import java.util.Map;

/**
 * @ 消息
 */
public class AtExecutor implements ContentTypeExecutor {
    @Override
    public void process(NWChatMessageEntityForFlutter msg, Map cache) {
        NWAtContent contentGift = new NWAtContent();
        // The cache must hold this nested map; without it the reads below throw
        // NullPointerException.
        Map realDataContent = (Map) cache.get("real_data_content_only_for_flutter");
        contentGift.content = (String)cache.get("content");
        contentGift.type = (Integer)realDataContent.get("type");
        contentGift.users = (List) realDataContent.get("users");

        msg.content = contentGift;
    }
}
