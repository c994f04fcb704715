package com.obronix.common.user.api.login;

import app.user.UserCallback;

/**
 * 微信登录（cli）
 */
public interface WechatLoginClientListener extends UserCallback {
}
