package app.wechat.login;

import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.NvwaUserModel;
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
     * 释放资源
     */
    @Override
    public void release() {
        WeChatLogin.getInstance().detachApi();
    }

}
