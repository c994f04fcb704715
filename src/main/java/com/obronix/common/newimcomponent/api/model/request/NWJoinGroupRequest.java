package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import java.util.List;

/**
 * 入群
 */
public class NWJoinGroupRequest implements ProguardKeep {

    public long groupId;

    public List<Long> inviter;

    public Object extra;
}
