package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * 本地插入消息; 会话为 0 时插入当前会话
 */
public class NWInsertMessageRequest<C extends BaseMessageContent> implements ProguardKeep {

    public C content;

    public int customContentType;

    public int conversationType;

    public long targetId;
}
