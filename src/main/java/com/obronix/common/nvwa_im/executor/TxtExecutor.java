/*
 * Builds a plain BaseMessageContent holding only the cache's top-level "content" string; unlike
 * the other executors it never reads the nested real-data map.
 */
package com.obronix.common.nvwa_im.executor;

import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import java.util.Map;

/**
 * 文本消息
 */
public class TxtExecutor implements ContentTypeExecutor {
    @Override
    public void process(NWChatMessageEntityForFlutter msg, Map cache) {
        BaseMessageContent contentGift = new BaseMessageContent();
        contentGift.content = (String) cache.get("content");
        msg.content = contentGift;
    }

}
