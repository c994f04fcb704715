package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import java.util.List;

/**
 * 按对方 id 取会话
 */
public class NWGetConversationWithTargetIdRequest implements ProguardKeep {

    public List<Long> targetIds;
}
