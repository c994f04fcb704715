package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 会话列表
 */
public class NWConversationListRequest implements ProguardKeep {

    public Object extra;
}
