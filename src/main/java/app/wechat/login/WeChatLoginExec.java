/*
 * Login entry point that delegates to the shared WeChatLogin instance. login and bind both start a
 * WeChat authorization request, and release detaches the API handle so a later request creates a
 * new one.
 */
package app.wechat.login;

import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.WechatBindClientListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;

/**
 * 微信登录执行
 *
 */
public class WeChatLoginExec<T extends NvwaUserModel> extends BaseLoginExec {

    public WeChatLoginExec(Class<T> clazz) {
    }

    /**
     * 登录微信
     *
     * @param loginListener 登录接口
     */
    public void login(WechatLoginClientListener loginListener) {
        WeChatLogin.getInstance().login(loginListener);
    }

    /**
     * 绑定微信（同样先发起微信授权）
     *
     * @param bindListener 绑定接口
     */
    public void bind(WechatBindClientListener bindListener) {
        // Binding starts with the same authorization request as login, so this listener hears only
        // the setup errors that login reports.
        WeChatLogin.getInstance().login(bindListener);
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        // Acts on the shared instance, so the API handle is detached for every user of
        // WeChatLogin, not just this object.
        WeChatLogin.getInstance().detachApi();
    }

}
