package com.obronix.common.user.api.login;

import app.user.UserCallback;

/**
 * 手机号绑定/换绑
 */
public interface PhoneBindListener extends UserCallback {
}
