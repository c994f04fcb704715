package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 会话置顶
 */
public class NWConversationTopStatusRequest implements ProguardKeep {

    public long targetId;

    public int conversationType;

    public int topSign;

    public Object extra;
}
