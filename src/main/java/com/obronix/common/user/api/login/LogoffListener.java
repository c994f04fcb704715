package com.obronix.common.user.api.login;

import app.user.UserCallback;

/**
 * 注销用户的 Callback
 */
public interface LogoffListener extends UserCallback {
}
