/*
 * Holds the request id and token of a verification-code request.
 */
package com.obronix.common.user.risk;

/**
 * 验证码请求 参数信息
 */
public class CodeVerificationEntity {

    public String requestId;
    public String requestToken;

}
