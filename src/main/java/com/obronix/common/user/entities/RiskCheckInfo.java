package com.obronix.common.user.entities;

/**
 * {
 *     "check_type": "check_type",
 *     "change_check_type": "change_check_type",
 *     "request_token": "request_token",
 *     "code_check": "验证码结构体",
 *     "slider_check": "滑块结构体",
 * }
 */
public class RiskCheckInfo {

    // "认证方式"
    public String check_type;
    // "补充认证方式"
    public String change_check_type;
    // "需要的方式token"
    public String request_token;
    public Object code_check;
    public Object slider_check;
}
