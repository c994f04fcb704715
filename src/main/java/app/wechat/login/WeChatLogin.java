/*
 * Drives WeChat sign-in and account binding through one shared instance. init reads WX_APP_ID from
 * the manifest meta-data and creates the IWXAPI, and login sends an authorization request to the
 * WeChat app. The resulting token, given as a Bundle or a string, goes to loginWithToken or
 * bindWithToken, which call the server through LoginNetManager. Replies reach loginCallback or
 * bindCallback, which update the UserManager model and report to the listener stored by the latest
 * call. appId is set only in init, so ensureApi and login fail until init has run.
 */
package app.wechat.login;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.DefaultSubscriber;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.R;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.login.WechatBindListener;
import com.obronix.common.user.api.login.WechatLoginClientListener;
import com.obronix.common.user.api.login.WechatLoginListener;
import com.obronix.common.user.manager.LoginNetManager;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.utils.ILog;

import app.startup.ServiceLocator;
import app.sdk.check.SdkPresence;
import app.user.UserContext;
import app.user.manager.UserManager;
import app.user.model.UserModelJson;
import app.wechat.callback.WeChatCallback;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 微信登录
 */
public class WeChatLogin<T extends NvwaUserModel> implements WeChatCallback {

    /**
     * Shared instance built lazily by getInstance. It holds the API handle, appId and userClass
     * for every caller.
     */
    public static WeChatLogin instance;
    public IWXAPI wxApi;
    public String appId;
    /**
     * Passed to UserManager.getInstance and to the server login call, so set it through
     * setUserClass before loginWithToken.
     */
    public Class<T> userClass;

    /**
     * The lock and the second null test mean that threads which both saw null still create only
     * one instance.
     */
    public static WeChatLogin getInstance() {
        if (instance == null) {
            synchronized (WeChatLogin.class) {
                if (instance == null) {
                    instance = new WeChatLogin();
                }
            }
        }
        return instance;
    }

    /**
     * Drops the handle after detaching it; the next ensureApi call creates a new one, provided
     * appId is still set.
     */
    public void detachApi() {
        if (wxApi != null) {
            wxApi.detach();
            wxApi = null;
        }
    }

    public void setUserClass(Class<T> clazz) {
        userClass = clazz;
    }

    /**
     * Routes the WeChat SDK's log output: verbose goes to android.util.Log, and every other level
     * goes to IKLog.
     */
    public final void registerLogger() {
        com.tencent.mm.opensdk.utils.Log.setLogImpl(new ILog() {
            public void v(String tag, String msg) {
                Log.v(tag, msg);
            }

            public void i(String tag, String msg) {
                IKLog.i(tag, msg);
            }

            public void d(String tag, String msg) {
                IKLog.d(tag, msg);
            }

            public void w(String tag, String msg) {
                IKLog.w(tag, msg);
            }

            public void e(String tag, String msg) {
                IKLog.e(tag, msg);
            }
        });
    }

    /**
     * On the login path this runs only after ensureApi returned no error, so wxApi exists there.
     */
    public boolean isWxInstalled() {
        ensureApi();
        return wxApi.isWXAppInstalled();
    }

    /**
     * init wx
     */
    public void init(Context context) {

        // Without the SDK classes, the WeChat calls below would fail on missing classes, so init
        // stops first.
        if (!SdkPresence.hasWeChatSdk()) {
            IKLog.i("未引入微信sdk");
            return;
        }

        PackageManager packageManager;
        ApplicationInfo info;
        try {
            packageManager = context.getPackageManager();
            // GET_META_DATA is required; without it metaData comes back null even when the
            // manifest declares WX_APP_ID.
            info = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            if (data == null) {
                IKLog.e("WXAccount", "请在AndroidManifest.xml文件里配置微信WX_APP_ID");
            } else {
                appId = data.getString("WX_APP_ID");
                data.getString("WX_APP_SECRET");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A missing package throws only in debuggable builds. Other builds fall through to the
            // appId check below and return there unless appId was set earlier.
            if (ServiceLocator.getInstance().isDebuggable()) {
                throw new ExceptionInInitializerError("can't find packageName!");
            }
        }

        if (TextUtils.isEmpty(appId)) {
            IKLog.e("WXAccount", "can't find WX_APP_ID in AndroidManifest.xml.");
            return;
        }

        // The API handle and the SDK logger are set up only once a non-empty appId is known.
        ensureApi();
        registerLogger();
    }

    /**
     * Returns null when the SDK is present and appId is set, creating wxApi on first need.
     * Otherwise it logs and returns the reason, leaving wxApi as it was, and callers such as login
     * treat a non-empty result as failure.
     */
    public final String ensureApi() {
        String error = null;
        if (!SdkPresence.hasWeChatSdk()) {
            error = "未添加微信SDK依赖";
        } else if (TextUtils.isEmpty(appId)) {
            error = "微信APP_ID为空";
        }

        if (!TextUtils.isEmpty(error)) {
            IKLog.e("WXAccount", error);
        } else if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(UserContext.getContext(), appId, false);
        }
        return error;
    }

    /**
     * 发起微信授权登录
     */
    public void login(WechatLoginClientListener listener) {
        String error = ensureApi();
        if (!TextUtils.isEmpty(error)) {
            listener.onError(new NvwaError(-1, error));
            return;
        }
        if (!isWxInstalled()) {
            listener.onError(new NvwaError(-1, "未安装微信"));
            return;
        }
        // This method reports only the two setup failures above to its listener. The authorization
        // token is later read from a Bundle by loginWithBundle or bindWithBundle.
        wxApi.registerApp(appId);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        boolean bSuccess = wxApi.sendReq(req);
        if (!bSuccess) {
            IKLog.d("wxRegister:" + UserContext.getContext().getString(R.string.login_goto_checkwx));
        }
    }

    public void loginWithBundle(Bundle bundle, WechatLoginListener<T> listener) {
        // A null bundle returns without calling the listener at all.
        if (bundle == null) {
            return;
        }
        // The token may be null if the bundle lacks this key; it is passed on as is.
        String token = bundle.getString("_wxapi_sendauth_resp_token");

        loginWithToken(token, listener);
    }

    public void loginWithToken(String token, WechatLoginListener<T> listener) {
        // loginCallback reads this field when the reply arrives, so a second login started before
        // then sends both replies to the newer listener.
        loginListener = listener;
        // doOnNext runs loginCallback before the switch to the main thread, so the callback runs
        // on the thread that emits the reply. Subscribing is what starts the request.
        LoginNetManager.trilateralLogin("weixin", appId, "", token, "", null, userClass).doOnNext(loginCallback)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<>("[Login] - loginWithWeChat"));
    }

    public void bindWithBundle(Bundle bundle, WechatBindListener listener) {
        // Unlike loginWithBundle there is no null check here, so the bundle must not be null.
        String token = bundle.getString("_wxapi_sendauth_resp_token");

        bindWithToken(token, listener);
    }

    public void bindWithToken(String token, WechatBindListener listener) {
        // bindCallback reads this field, so the most recent caller receives the reply.
        bindListener = listener;
        LoginNetManager.trilateralBind("weixin", appId, "", token, "").doOnNext(bindCallback)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<>("[Login] - loginWithWeChat"));
    }

    public WechatLoginListener loginListener;
    public Action1<RspNvwaDefault<T>> loginCallback = new Action1<RspNvwaDefault<T>>() {
        @Override
        public void call(RspNvwaDefault<T> rsp) {
            if (rsp != null) {
                T model = rsp.getResultEntity();
                // Any non-zero code goes to the listener with the server's code and message; only
                // 0 counts as success.
                if (rsp.getErrorCode() != 0) {// 出错处理
                    loginListener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
                } else {//成功逻辑处理
                    // 设置默认的数据, 确保有数据
                    UserModelJson.setUserData(model, rsp.getRawResult());

                    // The server's model is stored first so that getUid below returns the new
                    // user's id. The full model is then fetched for that uid, and the listener
                    // hears success only from that fetch, not from the login reply itself.
                    UserManager.getInstance(userClass).setModel(model);
                    UserManager.getInstance(userClass).fetchModel(UserManager.getInstance(userClass).getUid(), new FetchUserModelListener<T>() {
                        @Override
                        public void onNewData(T data) {
                            loginListener.onNewData(data);
                        }

                        @Override
                        public void onError(NvwaError e) {
                            loginListener.onError(new NvwaError(e.errorCode, e.errorMessage));
                        }
                    });
                }
            } else {
                loginListener.onError(new NvwaError(-1, "rsp == null"));
            }
        }
    };

    public WechatBindListener bindListener;
    public Action1<RspNvwaDefault<PhoneBindInfoModel>> bindCallback = new Action1<RspNvwaDefault<PhoneBindInfoModel>>() {
        @Override
        public void call(RspNvwaDefault<PhoneBindInfoModel> rsp) {
            if (rsp != null) {
                PhoneBindInfoModel bindInfoModel = rsp.getResultEntity();
                if (rsp.getErrorCode() != 0) {// 出错处理
                    bindListener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
                } else {
                    // Binding updates the locally stored model: load it, copy in bindInfo from the
                    // reply, persist it, then report success.
                    T nvwaUserModel = UserManager.getInstance(userClass).loadModel();
                    nvwaUserModel.bindInfo = bindInfoModel.bindInfo;
                    UserManager.getInstance(userClass).persistModel(nvwaUserModel);

                    bindListener.onSuccess();
                }
            } else {
                bindListener.onError(new NvwaError(-1, "rsp == null"));
            }
        }
    };
}
