// Stand-in for the WeChat OpenSDK (not served), a plain stand-in that lets the code run: WeChat counts as installed
// when the package com.tencent.mm is; a request can only be sent to an installed WeChat, and none is here, so
// sendReq answers false and no auth response ever comes.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.utils.Log;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext(), appId);
    }

    private static final class Api implements IWXAPI {
        private Context context;
        private String appId;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            if (context == null) {
                return false;
            }
            this.appId = appId;
            Log.i("WXApi", "registerApp " + appId);
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(SendAuth.Req req) {
            if (context == null || appId == null || req == null || !isWXAppInstalled()) {
                Log.e("WXApi", "sendReq failed: WeChat not installed or api not registered");
                return false;
            }
            // nothing here answers an auth request: the installed WeChat would start the app's WXEntryActivity
            return true;
        }

        @Override
        public void detach() {
            context = null;
        }
    }
}
