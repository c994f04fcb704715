/*
 * Drives WeChat authorization, login and account binding through one lazily created shared
 * instance. init reads WX_APP_ID and WX_APP_SECRET from manifest meta-data and creates the IWXAPI
 * handle, so it has to run before requestAuth or isWxInstalled. requestAuth sends an auth request
 * tagged with a fresh random state. When WeChat answers, the Bundle-taking loginByWXCode or
 * bindByWXCode checks and clears that state, then sends the returned code to the server. Server
 * replies are observed on the main thread and handed to loginUser or wechatBind, which update
 * AccountInfoManager and notify the caller's listener.
 */
package com.obronix.common.user.we_chat;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import app.startup.ServiceLocator;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.LoginContext;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.api.param.ThirdPartBindParam;
import com.obronix.common.user.flutter.FlutterUserDataUtils;
import com.obronix.common.user.manager.AccountInfoManager;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.manager.UserStatusDispatcher;
import com.obronix.common.user.risk.ParserRiskErrorData;
import com.obronix.common.user.risk.RiskWhitewashCallback;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;
import com.obronix.common.user.util.Assert;
import com.obronix.common.user.util.Utils;
import com.obronix.common.user.we_chat.bean.WxUserInfo;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;

import java.security.SecureRandom;

import rx.android.schedulers.AndroidSchedulers;

public class WXAccount<T extends NvwaUserModel> {

    private final static String TAG = "WXAccount";

    private IWXAPI api;
    /**
     * Created on first getInstance call and shared by every caller, so appID, api, tClass and
     * authState are process-wide.
     */
    private static WXAccount instance;
    /**
     * Filled by init from manifest meta-data; appID is used to register with WeChat and is sent to
     * the server on login and bind.
     */
    private String appID, appSecret;

    private WxUserInfo mWxUserInfo = null;
    /**
     * Set through setClass and used to parse server responses and to look up the matching
     * AccountInfoManager, so setClass should be called before any login or bind.
     */
    private Class<T> tClass;

    private final SecureRandom secureRandom = new SecureRandom();
    /**
     * State of the most recent outstanding auth request; null when none is pending or once a
     * response has been checked against it.
     */
    private String authState;


    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test stops two racing threads from each creating one.
     */
    public static WXAccount getInstance() {
        if (instance == null) {
            synchronized (WXAccount.class) {
                if (instance == null) {
                    instance = new WXAccount();
                }
            }
        }
        return instance;
    }

    public void setClass(Class<T> class1) {
        tClass = class1;
    }

    /**
     * Returns early without creating api when the WeChat SDK is not bundled, so later calls that
     * use api depend on that SDK being present.
     */
    public void init(Context context) {

        IKLog.i(UserSDK.TAG,"WX init start");

        if (!Utils.hasBundledWechatSdk()) {
            IKLog.e(UserSDK.TAG, "未引入微信sdk, 如果不需要使用微信登录能力，请忽略");
            return;
        }

        //获得包管理器
        PackageManager pm = context.getPackageManager();
        //获得应用程序信息
        try {
            // GET_META_DATA is required; without it Android leaves ApplicationInfo.metaData
            // unfilled and the WX_APP_ID lookup would find nothing.
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null) {
                IKLog.e(UserSDK.TAG,"WX init metaData = null");
            }
            Assert.assertion(metaData != null, "请在参照接入文档在AndroidManifest.xml文件里配置微信WX_APP_ID");

            appID = metaData.getString("WX_APP_ID");
            if (TextUtils.isEmpty(appID)) {
                IKLog.e(UserSDK.TAG, "WX init appID = null");
            }

            appSecret = metaData.getString("WX_APP_SECRET");
            if (TextUtils.isEmpty(appSecret)) {
                IKLog.e(UserSDK.TAG, "WX init appSecret = null");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // Debug builds throw so a missing package surfaces at once; other builds only log and
            // continue with appID still unset.
            if (ServiceLocator.getInstance().isDebuggable()) {
                throw new ExceptionInInitializerError("can't find packageName!");
            } else {
                IKLog.e(UserSDK.TAG,"WX init PackageManager.NameNotFoundException");
            }
        }

        Assert.assertion(!TextUtils.isEmpty(appID), "请在参照接入文档在AndroidManifest.xml文件里配置微信WX_APP_ID");

        // Builds the API from the application context held by LoginContext rather than the passed
        // context; the false argument turns off WeChat's signature check.
        api = WXAPIFactory.createWXAPI(LoginContext.getAppContext(), appID, false);

        // Routes the WeChat SDK's own logging into this app's logger from this point on.
        delegateWeChatSdkLog();

        IKLog.i(UserSDK.TAG,"WX init end");

    }

    public String getWXAppID() {
        return appID;
    }

    public WxUserInfo getUserInfo() {
        return mWxUserInfo;
    }

    public boolean isWxInstalled() {
        Assert.assertion(Utils.hasBundledWechatSdk(), "未添加微信SDK依赖，无法使用微信相关能力，请按照接入文档完成相应的配置");

        // Depends on api created by init.
        return api.isWXAppInstalled();
    }

    /**
     * 微信登录
     */
    public void requestAuth(WechatLoginClientListener listener) {
        Assert.assertion(Utils.hasBundledWechatSdk(), "未添加微信SDK依赖，无法使用微信相关能力，请按照接入文档完成相应的配置");

        // 判断微信
        if (!isWxInstalled()) {
            // Fails with -10011 before anything is registered or sent when no WeChat client is
            // installed.
            listener.onError(new NvwaError(-10011, "当前设备未安装微信客户端"));
            return;
        }
        // 将该app注册到微信
        api.registerApp(appID);
        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks for the user-profile permission, not only the base openid scope.
        req.scope = "snsapi_userinfo";
        // Each call replaces any earlier pending state, so only the response to the latest request
        // can pass consumeAuthState.
        req.state = newAuthState();
        // A true result only means the request reached WeChat; the real outcome arrives later
        // through the Bundle-based loginByWXCode.
        if (!api.sendReq(req)) {
            listener.onError(new NvwaError(-10012, "发送微信授权请求失败"));
        }
    }

    /**
     * 通过微信登录界面返回的参数直接登录
     */
    public void loginByWXCode(Bundle bundle, WechatLoginListener<T> listener) {
        if (bundle == null) {
            // A null bundle ends the flow without calling the listener.
            return;
        }
        // These bundle keys carry the SendAuth response's state and code; a state that does not
        // match the pending one is reported as -10000 and no server call is made.
        if (!consumeAuthState(bundle.getString("_wxapi_sendauth_resp_state"))) {
            IKLog.e(UserSDK.TAG, "[loginByWXCode] state mismatch");
            listener.onError(new NvwaError(-10000, "内部异常"));
            return;
        }
        String code = bundle.getString("_wxapi_sendauth_resp_token");
        loginByWXCode(code, listener);
    }

    /**
     * Makes 16 random bytes into 32 lowercase hex characters, each byte masked to 0–255 first, so
     * -1 becomes "ff" and 10 becomes "0a"; runs under the instance lock, like consumeAuthState.
     */
    private synchronized String newAuthState() {
        byte[] bytes = new byte[16];
        secureRandom.nextBytes(bytes);
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        authState = sb.toString();
        return authState;
    }

    /**
     * Clears the pending state before comparing, so a state is accepted at most once: a repeated
     * response with the same value gets false, and any response with no pending request is
     * rejected.
     */
    private synchronized boolean consumeAuthState(String state) {
        String expected = authState;
        authState = null;
        return expected != null && expected.equals(state);
    }

    /**
     * 通过Code登录
     */
    public void loginByWXCode(String code, WechatLoginListener<T> listener) {

        IKLog.i(UserSDK.TAG,"[loginByWXCode] start");

        // Dispatches beforeLogin before the network call starts, paired with afterLogin once the
        // profile has loaded.
        UserStatusDispatcher.getInstance().beforeLogin();

        // Sends platform "weixin", appID and the WeChat code, with the other arguments empty;
        // tClass decides how the response body is parsed.
        LoginNetManager.trilateralLogin("weixin", appID, "", code, "", "", tClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    loginUser(response, listener);
                }, throwable -> {
                    // Any transport or parsing failure is reduced to -10000 for the listener, with
                    // the detail kept only in logs.
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    throwable.printStackTrace();
                    IKLog.i(UserSDK.TAG,"[loginByWXCode] throwable Msg:" + throwable.toString());
                });
    }

    /**
     * 微信绑定-客户端
     */
    public void bindByWXCode(Bundle bundle, WechatBindListener listener) {
        // Uses the same single pending state as login, so a bind response is accepted only if it
        // answers the most recent requestAuth.
        if (!consumeAuthState(bundle.getString("_wxapi_sendauth_resp_state"))) {
            IKLog.e(UserSDK.TAG, "[bindByWXCode] state mismatch");
            listener.onError(new NvwaError(-10000, "内部异常"));
            return;
        }
        String code = bundle.getString("_wxapi_sendauth_resp_token");
        bindByWXCode(code, appID, listener);
    }

    /**
     * 微信绑定-服务器
     */
    public void bindByWXCode(String token, String appId, WechatBindListener listener) {

        IKLog.i(UserSDK.TAG,"[bindByWXCode] start, appId = " + appId);

        // The bind request carries platform, app id and the WeChat code.
        ThirdPartBindParam mThirdPartBindParam = ThirdPartBindParam.newBuilder()
                .platform("weixin").appId(appId).code(token).build();

        LoginNetManager.thirdBind(mThirdPartBindParam)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    wechatBind(response, listener);
                }, throwable -> {
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    throwable.printStackTrace();
                    IKLog.e(UserSDK.TAG,"[bindByWXCode] throwable Msg:" + throwable.toString());
                });
    }


    /**
     * Sends one tracking event per login attempt, tagged login_type "2" and carrying the server
     * trace id when the response has metadata.
     */
    public void loginUser(RxNetResponse<T> rsp, WechatLoginListener<T> listener) {

        final UserSdkLoginTrackData userSdkLoginTrackData = new UserSdkLoginTrackData();
        userSdkLoginTrackData.login_type = "2";
        if (rsp.getRspMeta() != null) {
            userSdkLoginTrackData.trace_id = rsp.getRspMeta().traceId;
        }

        // On success the tracking event is sent right after the profile load starts, not after it
        // finishes; a null payload is tracked as -10001.
        if (rsp.isSuccess()) {
            T t = rsp.getData();
            if (t != null) {
                loadProfileAfterLogin(t, rsp.getOriginStr(), tClass, listener);
                IKLog.i(UserSDK.TAG,"[loginByWXCode] success");
            } else {
                listener.onError(new NvwaError(-10001, "服务数据异常"));
                IKLog.e(UserSDK.TAG,"[loginByWXCode] netError, errorCode = -10001, errorMessage = 服务数据异常");

                userSdkLoginTrackData.err_code = "-10001";
                userSdkLoginTrackData.err_msg = "服务数据异常";
            }
            Trackers.getInstance().sendTrackData(userSdkLoginTrackData);
        } else {
            // Failed responses go through the risk parser, which either produces a usable model
            // and continues the normal profile load, or reports an error code and message that are
            // forwarded and tracked.
            ParserRiskErrorData.getInstance().parserOldErrorData(
                    rsp, tClass, new RiskWhitewashCallback<T>() {
                        @Override
                        public void onSuccess(T model) {
                            loadProfileAfterLogin(model, rsp.getOriginStr(), tClass, listener);
                            Trackers.getInstance().sendTrackData(userSdkLoginTrackData);
                            IKLog.i(UserSDK.TAG,"[loginByWXCode] success");

                        }

                        @Override
                        public void onError(int errorCode, String err_msg) {
                            listener.onError(new NvwaError(errorCode, err_msg));
                            userSdkLoginTrackData.err_code = errorCode + "";
                            userSdkLoginTrackData.err_msg = err_msg;
                            Trackers.getInstance().sendTrackData(userSdkLoginTrackData);
                            IKLog.e(UserSDK.TAG,"[loginByWXCode] failed, errorCode = " + errorCode + ", errorMsg = " + err_msg);
                        }
                    });
        }
    }

    /**
     * Records the login with AccountInfoManager first, then fetches the full login result for the
     * uid; the listener hears only the outcome of that fetch.
     */
    private void loadProfileAfterLogin(T model, String originStr, Class<T> tClass, WechatLoginListener listener) {
        // Passes the raw response text on so the Flutter side can receive the original data.
        FlutterUserDataUtils.mayHandleOriginData(model, originStr);
        AccountInfoManager.getInstance(tClass).onLogin(model);

        AccountInfoManager.getInstance(tClass).fetchLoginResult(model.uid, new FetchUserModelListener<T>() {
            @Override
            public void onNewData(T userModel) {
                listener.onNewData(userModel);
                // afterLogin is dispatched only once the full user model has been delivered.
                UserStatusDispatcher.getInstance().afterLogin();
            }

            @Override
            public void onError(NvwaError error) {
                listener.onError(new NvwaError(error.errorCode, error.errorMessage));
                // On fetch failure the stored user data is cleared, so a login whose profile could
                // not load does not stay half recorded.
                AccountInfoManager.getInstance(tClass).clearUserDataAndAtom();
            }
        });

    }

    public void wechatBind(RxNetResponse<PhoneBindInfoModel> response, WechatBindListener listener) {
        // Code 0 means the bind succeeded on the server.
        if (response.getCode() == 0) {

            PhoneBindInfoModel phoneBindInfoModel = response.getData();
            if (phoneBindInfoModel != null) {
                // Merges the new bindInfo into the locally stored login result, mirrors it to the
                // Flutter side, then saves it locally.
                NvwaUserModel userInfo = AccountInfoManager.getInstance(tClass).getLoginResult();
                userInfo.bindInfo = phoneBindInfoModel.bindInfo;
                FlutterUserDataUtils.myUpdateBindInfo(userInfo, phoneBindInfoModel.bindInfo);
                AccountInfoManager.getInstance(tClass).setLoginResultLocal(userInfo);

                listener.onSuccess();
                IKLog.i(UserSDK.TAG,"[bindByWXCode] success");
            } else {
                listener.onError(new NvwaError(-10001, "服务数据异常"));

                IKLog.e(UserSDK.TAG,"[bindByWXCode] failed, errorCode = -10001, errorMessage = 服务数据异常");
            }
        } else {
            // Non-zero server codes and messages are passed to the listener unchanged.
            listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));

            IKLog.e(UserSDK.TAG,"[bindByWXCode] failed, errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage());
        }
    }

    public void release() {
        // The null check lets release be called more than once without error.
        if (api != null) {
            api.detach();
            api = null;
        }
    }

    /**
     * 将微信SDK内部日志托管到 IKLog
     */
    private void delegateWeChatSdkLog() {
        // Verbose output goes straight to Android's Log, while debug, info, warning and error go
        // through IKLog.
        com.tencent.mm.opensdk.utils.Log.setLogImpl(new ILog() {
            @Override
            public void v(String tag, String msg) {
                android.util.Log.v(tag, msg);
            }

            @Override
            public void d(String tag, String msg) {
                IKLog.d(tag, msg);
            }

            @Override
            public void i(String tag, String msg) {
                IKLog.i(tag, msg);
            }

            @Override
            public void w(String tag, String msg) {
                IKLog.w(tag, msg);
            }

            @Override
            public void e(String tag, String msg) {
                IKLog.e(tag, msg);
            }
        });
    }
}
