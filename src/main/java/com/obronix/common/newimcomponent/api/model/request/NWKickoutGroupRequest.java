package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 踢出群
 */
public class NWKickoutGroupRequest implements ProguardKeep {

    public long groupId;

    public long memberId;

    public Object extra;
}
