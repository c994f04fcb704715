package com.talrivan.cupid.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.login.WechatLoginListener;

import app.user.model.UserExtraModel;
import app.user.model.UserModelSdk;

/**
 * The app's WeChat callback screen (WeChat starts {@code <package>.wxapi.WXEntryActivity} with its answer to the
 * auth request WeChatLogin sends): the answer's extras go to the user SDK's login from the auth result.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("_wxapi_sendauth_resp_token") != null) {
            UserModelSdk.getInstance().loginByWeChat(extras, new WechatLoginListener<UserExtraModel>() {
                @Override
                public void onNewData(UserExtraModel model) {
                    IKLog.i("WXEntryActivity", "login with WeChat: uid " + model.uid);
                }

                @Override
                public void onError(NvwaError error) {
                    IKLog.e("WXEntryActivity", "login with WeChat failed: " + error.errorCode + " " + error.errorMessage);
                }
            });
        }
        finish();
    }
}
