package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 会话免打扰
 */
public class NWSetConversationNotificationRequest implements ProguardKeep {

    public long targetId;

    public int conversationType;

    public int undisturbedSign;

    public Object extra;
}
