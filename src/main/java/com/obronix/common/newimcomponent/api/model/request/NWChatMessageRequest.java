package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 获取会话的消息
 */
public class NWChatMessageRequest implements ProguardKeep {

    public long targetId;

    public int conversationType;

    public Object extra;
}
