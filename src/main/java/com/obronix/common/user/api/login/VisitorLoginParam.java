package com.obronix.common.user.api.login;

/**
 * 游客登录参数
 */
public class VisitorLoginParam {
    // 普通游客
    public static final int NORMAL_VISITOR = 1;
    // VIP游客
    public static final int VIP_VISITOR = 2;
}
