/*
 * Builds an NWImageContent from the cache: text from the top-level "content" entry and extend from
 * the nested real-data map.
 */
package com.obronix.common.nvwa_im.executor;

import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import java.util.Map;

/**
 * 图片消息
 */
public class ImageExecutor implements ContentTypeExecutor {
    @Override
    public void process(NWChatMessageEntityForFlutter msg, Map cache) {

        NWImageContent contentGift = new NWImageContent();
        Map realDataContent = (Map) cache.get("real_data_content_only_for_flutter");
        contentGift.content = (String) cache.get("content");
        // Throws NullPointerException when the cache lacks the nested map; a missing "extend" key
        // just yields null.
        contentGift.extend = (String) realDataContent.get("extend");

        msg.content = contentGift;
    }
}
