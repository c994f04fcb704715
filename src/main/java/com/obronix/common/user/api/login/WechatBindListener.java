package com.obronix.common.user.api.login;

import app.user.UserCallback;

/**
 * 微信绑定
 */
public interface WechatBindListener extends UserCallback {
}
