/*
 * Contract for executors that fill a message's content from a cache map.
 */
package com.obronix.common.nvwa_im.executor;

import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import java.util.Map;

public interface ContentTypeExecutor {
    void process(NWChatMessageEntityForFlutter msg, Map cache);
}
