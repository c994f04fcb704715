package com.obronix.common.user.api.login;

import app.user.UserCallback;

/**
 * 换绑 - 新手机验证码
 */
public interface NewPhoneRebindCodeListener extends UserCallback {
}
