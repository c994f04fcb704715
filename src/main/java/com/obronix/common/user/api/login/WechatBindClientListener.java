package com.obronix.common.user.api.login;

/**
 * 微信绑定（cli）
 */
public interface WechatBindClientListener extends WechatLoginClientListener {
}
