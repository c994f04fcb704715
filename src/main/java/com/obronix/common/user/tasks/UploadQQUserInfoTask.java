/*
 * Fetches the signed-in QQ user's profile through the Tencent SDK and copies the nickname, a
 * gender code and the portrait URL into the fields inherited from UploadUserInfoBaseTask.
 * runInBackground builds a UserInfo from the app context and the Tencent token, and the result
 * arrives later in qqUserInfoListener. A null result, an error or a cancel each report
 * onLoginFailed(-1), and warnings are ignored.
 */
package com.obronix.common.user.tasks;

import com.obronix.common.user.LoginContext;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class UploadQQUserInfoTask extends UploadUserInfoBaseTask {

    private Tencent mTencent;

    public UploadQQUserInfoTask(Tencent tencent) {
        this.mTencent = tencent;
    }

    @Override
    protected void runInBackground() {
        // Without a Tencent instance there is no token to use, so the task returns without sending
        // a request and without reporting a failure.
        if (mTencent == null) {
            return;
        }
        UserInfo mInfo = new UserInfo(LoginContext.getAppContext(), mTencent.getQQToken());
        mInfo.getUserInfo(qqUserInfoListener);
    }

    private IUiListener qqUserInfoListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (o == null) {
                onLoginFailed(-1);
                return;
            }
            // The cast assumes the SDK hands back a JSONObject whenever the result is not null.
            JSONObject response = (JSONObject) o;
            // 3 = unknown, 1 = male, 0 = female
            int gender = 3;
            // optString gives back a value even when the key is missing, so a missing or
            // unrecognised gender matches neither literal and stays 3.
            if ("男".equals(response.optString("gender"))) {
                gender = 1;
            } else if ("女".equals(response.optString("gender"))) {
                gender = 0;
            }
            String portrait = response.optString("figureurl_qq_2");
            String nick = response.optString("nickname");

            mNick = nick;
            mGender = gender;
            mPortrait = portrait;
        }

        @Override
        public void onError(UiError uiError) {
            onLoginFailed(-1);
        }

        @Override
        public void onCancel() {
            onLoginFailed(-1);
        }

        @Override
        public void onWarning(int i) {

        }
    };
}
