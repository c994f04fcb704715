package com.obronix.common.user.api.login;

import app.user.UserCallback;

/**
 * 绑定第三方
 */
public interface ThirdBindListener extends UserCallback {
}
