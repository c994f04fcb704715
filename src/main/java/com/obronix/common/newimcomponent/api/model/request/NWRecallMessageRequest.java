package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 撤回消息
 */
public class NWRecallMessageRequest implements ProguardKeep {

    public long targetId;

    public int conversationType;

    public long messageId;

    public Object extra;
}
