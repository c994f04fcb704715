/*
 * Wraps a custom-type message: the nested real-data map is kept whole beside the top-level
 * "content" string.
 */
package com.obronix.common.nvwa_im.executor;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import java.util.Map;

/**
 * 自定义
 */
public class CustomExecutor implements ContentTypeExecutor {

    @Override
    public void process(NWChatMessageEntityForFlutter msg, Map cache) {
        NwFlutterContentWrapper contentWrapper = new NwFlutterContentWrapper();
        // Nothing is read from this map, so a missing entry only leaves realDataContent null.
        contentWrapper.realDataContent = (Map) cache.get("real_data_content_only_for_flutter");
        contentWrapper.content = (String) cache.get("content");
        msg.content = contentWrapper;
    }
}
