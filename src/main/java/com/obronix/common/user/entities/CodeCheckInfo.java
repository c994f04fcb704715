/*
 * Plain holder that pairs a code with its code_request_id; both fields start null.
 */
package com.obronix.common.user.entities;

/**
 * 验证码校验信息
 */
public class CodeCheckInfo {
    public String code;
    public String code_request_id;
}
