package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 删除消息
 */
public class NWDeleteMessageRequest implements ProguardKeep {

    public long targetId;

    public int conversationType;

    public long messageId;

    public long sequenceId;

    public Object extra;
}
