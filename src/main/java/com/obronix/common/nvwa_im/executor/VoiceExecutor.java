/*
 * Builds an NWVoiceContent from the cache: content from the top-level entry, duration and extend
 * from the nested real-data map.
 */
package com.obronix.common.nvwa_im.executor;

import com.obronix.common.newimcomponent.net.model.NWVoiceContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import java.util.Map;

/**
 * 语音消息
 */
public class VoiceExecutor implements ContentTypeExecutor {

    @Override
    public void process(NWChatMessageEntityForFlutter msg, Map cache) {
        NWVoiceContent contentGift = new NWVoiceContent();
        Map realDataContent = (Map) cache.get("real_data_content_only_for_flutter");
        contentGift.content = (String) cache.get("content");
        // The cast needs a Double; a whole number stored as an Integer, such as 3, throws
        // ClassCastException.
        contentGift.duration = (Double) realDataContent.get("duration");
        contentGift.extend = (String) realDataContent.get("extend");

        msg.content = contentGift;
    }
}
