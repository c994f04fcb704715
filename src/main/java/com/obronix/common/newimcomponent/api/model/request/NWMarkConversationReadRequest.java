package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 会话已读
 */
public class NWMarkConversationReadRequest implements ProguardKeep {

    public long targetId;

    public int conversationType;

    public Object extra;
}
