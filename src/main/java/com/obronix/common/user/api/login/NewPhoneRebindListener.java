package com.obronix.common.user.api.login;

import app.user.UserCallback;

/**
 * 新手机换绑
 */
public interface NewPhoneRebindListener extends UserCallback {
}
