package user.login.qq;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.login.QQLoginClientListener;
import com.obronix.common.user.manager.LoginNetManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import app.sdk.check.SdkPresence;
import app.user.manager.UserManager;
import app.user.model.UserModelJson;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * QQ登录：QQ 授权后用 openid 与 access_token 登录
 */
public class QQLoginManager<T extends NvwaUserModel> {
    public static QQLoginManager instance;
    public Tencent tencent;
    public String appId;
    public Class<T> userClass;
    public QQLoginClientListener<T> loginListener;

    public static QQLoginManager getInstance() {
        if (instance == null) {
            synchronized (QQLoginManager.class) {
                if (instance == null) {
                    instance = new QQLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * 从 AndroidManifest.xml 的 QQ_APP_ID 初始化
     */
    public void init(Context context) {
        if (!SdkPresence.hasQqSdk()) {
            IKLog.i("未引入QQ sdk");
            return;
        }
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            appId = data == null ? null : data.getString("QQ_APP_ID");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(appId)) {
            IKLog.e("QQLoginManager", "can't find QQ_APP_ID in AndroidManifest.xml.");
            return;
        }
        tencent = Tencent.createInstance(appId, context.getApplicationContext());
    }

    public void setUserClass(Class<T> clazz) {
        userClass = clazz;
    }

    public boolean isQQInstalled(Context context) {
        return tencent != null && tencent.isQQInstalled(context);
    }

    public void login(Activity activity, QQLoginClientListener<T> listener) {
        if (tencent == null) {
            listener.onError(new NvwaError(-1, "QQ SDK未初始化"));
            return;
        }
        loginListener = listener;
        tencent.login(activity, "all", uiListener);
    }

    public final IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            if (response instanceof JSONObject) {
                handleLoginResult((JSONObject) response);
            } else if (loginListener != null) {
                loginListener.onError(new NvwaError(-1, "QQ授权结果为空"));
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (loginListener != null) {
                loginListener.onError(new NvwaError(uiError.errorCode, uiError.errorMessage));
            }
        }

        @Override
        public void onCancel() {
            if (loginListener != null) {
                loginListener.onCancel();
            }
        }
    };

    /**
     * QQ 授权结果（openid、access_token、expires_in）登录
     */
    public void handleLoginResult(JSONObject userInfo) {
        final QQLoginClientListener<T> listener = loginListener;
        String openid = userInfo.optString("openid");
        String accessToken = userInfo.optString("access_token");
        if (tencent != null) {
            tencent.setOpenId(openid);
            tencent.setAccessToken(accessToken, userInfo.optString("expires_in"));
        }
        LoginNetManager.trilateralLogin("qq", appId, openid, "", accessToken, null, userClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> rsp) {
                        if (listener == null) {
                            return;
                        }
                        if (!rsp.isSuccess || rsp.getResultEntity() == null) {
                            listener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
                            return;
                        }
                        T model = rsp.getResultEntity();
                        UserModelJson.setUserData(model, rsp.getRawResult());
                        UserManager<T> manager = UserManager.getInstance(userClass);
                        manager.setModel(model);
                        manager.fetchModel(manager.getUid(), new FetchUserModelListener<T>() {
                            @Override
                            public void onNewData(T data) {
                                listener.onNewData(data);
                            }

                            @Override
                            public void onError(NvwaError e) {
                                listener.onError(e);
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "内部异常"));
                        }
                    }
                });
    }

    public void release() {
        loginListener = null;
    }
}
