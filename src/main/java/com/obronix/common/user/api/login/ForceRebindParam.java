package com.obronix.common.user.api.login;

/**
 * 强制换绑参数
 */
public class ForceRebindParam {
    // 未指定强制换绑
    public static final int UNFORCE_REBIND = 0;
    // 指定了强制换绑
    public static final int FORCE_REBIND = 1;
}
