package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 群成员列表
 */
public class NWGetGroupMemberListRequest implements ProguardKeep {

    public long groupId;

    public Object extra;
}
