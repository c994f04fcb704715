package com.obronix.common.user.api.login;

import app.user.UserCallback;

/**
 * 手机换绑 - 旧手机验证码
 */
public interface OldPhoneRebindCodeListener extends UserCallback {
}
