package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 解散群
 */
public class NWDismissGroupRequest implements ProguardKeep {

    public long groupId;

    public Object extra;
}
