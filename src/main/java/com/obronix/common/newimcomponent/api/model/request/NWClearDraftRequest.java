package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 清除草稿
 */
public class NWClearDraftRequest implements ProguardKeep {

    public long targetId;

    public int conversationType;
}
