package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 未读总数
 */
public class NWTotalUnreadCountRequest implements ProguardKeep {

    public Object extra;
}
