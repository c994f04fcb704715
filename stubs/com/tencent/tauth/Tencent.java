// Stand-in for the QQ Connect SDK (not served), a plain stand-in that lets the code run: QQ counts as installed when
// the package com.tencent.mobileqq is; a login needs the installed QQ app, and none answers here, so a login
// without QQ ends in onError (the real SDK would fall back to a web page, which cannot be shown here).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return appId == null || context == null ? null : new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public boolean isQQInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        if (activity == null || !isQQInstalled(activity)) {
            listener.onError(new UiError(-1, "QQ is not installed", scope));
            return -1;
        }
        // the installed QQ app would answer through the AuthActivity and onActivityResult
        return 0;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken);
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null);
    }
}
