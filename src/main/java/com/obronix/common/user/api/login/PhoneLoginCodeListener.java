package com.obronix.common.user.api.login;

import app.user.UserCallback;

/**
 * 手机号登录 - 获取验证码
 */
public interface PhoneLoginCodeListener extends UserCallback {
}
