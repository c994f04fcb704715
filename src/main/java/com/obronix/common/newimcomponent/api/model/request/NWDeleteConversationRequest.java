package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 删除会话
 */
public class NWDeleteConversationRequest implements ProguardKeep {

    public long targetId;

    public int conversationType;

    public Object extra;
}
