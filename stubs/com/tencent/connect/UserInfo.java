// Stand-in for the QQ Connect SDK (not served), a plain stand-in that lets the code run: the QQ profile request;
// the profile is QQ's server's, which cannot be reached, so a token without a login is refused and any other
// request ends in an error too.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (token == null || !token.isSessionValid()) {
            listener.onError(new UiError(100030, "not logged in to QQ", null));
            return;
        }
        listener.onError(new UiError(-2, "QQ's server cannot be reached", null));
    }
}
