package app.wechat.callback;

/**
 * 微信登录、绑定的结果回调（WeChatLogin 实现）
 */
public interface WeChatCallback {
}
