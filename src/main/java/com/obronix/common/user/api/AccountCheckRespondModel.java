/*
 * Holds a single public boolean, check_type, which is false until assigned.
 */
package com.obronix.common.user.api;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

public class AccountCheckRespondModel implements ProguardKeep {
    // 是否开启风控
    public boolean check_type;

}
