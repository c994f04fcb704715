/*
 * Exposes WeChat login through the BaseLoginExec contract by handing work to the shared WXAccount
 * instance: login starts the WeChat authorization request, and release detaches the WeChat API
 * handle held there.
 */
package com.obronix.common.user.we_chat;

import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.WechatLoginClientListener;

public class LoginByWeChat<T extends NvwaUserModel> extends BaseLoginExec {
    private Class<T> tClass;

    public LoginByWeChat(Class<T> tc) {
        tClass = tc;
    }

    public void login(WechatLoginClientListener listener) {
        WXAccount.getInstance().requestAuth(listener);
    }

    @Override
    public void release() {
        WXAccount.getInstance().release();
    }
}
