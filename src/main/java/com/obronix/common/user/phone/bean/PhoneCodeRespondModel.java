package com.obronix.common.user.phone.bean;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 短信验证码应答
 */
public class PhoneCodeRespondModel implements ProguardKeep {
    /**
     * 中台流水号
     */
    public String request_id;
}
