package com.obronix.common.newimcomponent.api.model.request;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import java.util.List;

/**
 * 建群
 */
public class NWCreateGroupRequest implements ProguardKeep {

    public List<Long> memberIds;

    public String groupName;

    public String portrait;

    public Object extra;
}
