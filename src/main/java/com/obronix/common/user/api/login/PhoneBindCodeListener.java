package com.obronix.common.user.api.login;

import app.user.UserCallback;

/**
 * 手机号绑定/换绑 - 获取验证码
 */
public interface PhoneBindCodeListener extends UserCallback {
}
