package com.obronix.common.user.email;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 应答
 */
public class EmailCodeRespondModel implements ProguardKeep {
    /**
     * 中台流水号
     */
    public String request_id;


}
