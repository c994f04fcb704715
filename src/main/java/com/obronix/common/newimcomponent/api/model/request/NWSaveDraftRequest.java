package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 保存草稿
 */
public class NWSaveDraftRequest implements ProguardKeep {

    public long targetId;

    public int conversationType;

    public String content;
}
