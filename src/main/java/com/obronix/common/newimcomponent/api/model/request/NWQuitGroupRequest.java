package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 退群
 */
public class NWQuitGroupRequest implements ProguardKeep {

    public long groupId;

    public Object extra;
}
