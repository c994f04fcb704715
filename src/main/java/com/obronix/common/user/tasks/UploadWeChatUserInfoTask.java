/*
 * Copies an already-fetched WeChat user bean onto the inherited profile fields, with no network
 * call. Sex 1 becomes gender 1, sex 2 becomes 0, and any other value stays 3. Verification and
 * description are reset to 0 and empty.
 */
package com.obronix.common.user.tasks;

import com.obronix.common.user.we_chat.bean.WxUserInfo;

public class UploadWeChatUserInfoTask extends UploadUserInfoBaseTask {

    private WxUserInfo userInfo;

    public UploadWeChatUserInfoTask(WxUserInfo mInfo) {
        this.userInfo = mInfo;
    }

    @Override
    protected void runInBackground() {
        if (userInfo == null) {
            return;
        }
        mNick = userInfo.nickname;
        mGender = 3;
        if (1 == userInfo.sex) {
            mGender = 1;
        } else if (2 == userInfo.sex) {
            mGender = 0;
        }
        mPortrait = userInfo.headimgurl;
        mVerified = 0;
        mVerifiedReason = "";
        mDescription = "";
    }
}
