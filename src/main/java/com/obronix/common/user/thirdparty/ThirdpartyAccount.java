/*
 * Runs third-party sign-in and third-party account bind and unbind against the server through
 * LoginNetManager, and delivers each result on the Android main thread. Sign-in can use
 * per-platform credentials or a Jiguang or Shanyan one-tap token. Every login path first calls
 * UserStatusDispatcher.beforeLogin, then passes the response to loginAfter, which builds a
 * tracking event and either continues or lets ParserRiskErrorData try to recover a failed
 * response. A usable user model then goes to loadProfileAfterLogin, which stores it in
 * AccountInfoManager and fetches the full profile; afterLogin is called only after that fetch
 * succeeds. The login and bind paths read tClass at call time, so setClass has to come first.
 */
package com.obronix.common.user.thirdparty;

import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.ThirdBindListener;
import com.obronix.common.user.api.login.ThirdpartyLoginListener;
import com.obronix.common.user.api.param.ThirdPartBindParam;
import com.obronix.common.user.api.param.ThirdPartLoginParam;
import com.obronix.common.user.flutter.FlutterUserDataUtils;
import com.obronix.common.user.manager.AccountInfoManager;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.manager.UserStatusDispatcher;
import com.obronix.common.user.risk.ParserRiskErrorData;
import com.obronix.common.user.risk.RiskWhitewashCallback;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;
import com.obronix.common.user.trackData.factory.TrackDataFactory;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import rx.android.schedulers.AndroidSchedulers;

/**
 * T is the concrete user model that login requests return. The instance is shared, so every caller
 * uses whichever class setClass stored last.
 */
public class ThirdpartyAccount<T extends NvwaUserModel> {
    private static ThirdpartyAccount INSTANCE = null;
    private Class<T> tClass;

    /**
     * Creates the single instance lazily, and takes the class lock only while INSTANCE is still
     * null, so later calls return without synchronizing.
     */
    public static ThirdpartyAccount getInstance() {
        if (INSTANCE == null) {
            synchronized (ThirdpartyAccount.class) {
                if (INSTANCE == null) {
                    INSTANCE = new ThirdpartyAccount();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * The stored class is passed to the LoginNetManager login requests and to
     * AccountInfoManager.getInstance. It stays null until this method is called.
     */
    public void setClass(Class<T> tClass) {
        this.tClass = tClass;
    }

    ///第三方登录
    public void loginByThirdparty(ThirdpartyLoginListener<T> listener,
                                  String platform, String openid, String credential,
                                  String unionid, String name, String logo) {
        IKLog.i(UserSDK.TAG, "[loginByThirdparty] start，platform = " + platform);
        // 登陆前预处理
        UserStatusDispatcher.getInstance().beforeLogin();

        // The error lambda handles only exceptions thrown in the request stream and maps them to
        // -10000. A failure reported by the server arrives as a response and is handled in
        // loginAfter.
        LoginNetManager.trilateralLogin(platform, openid, credential, unionid, name, logo, tClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rspUser -> loginAfter(rspUser, platform, listener), e -> {
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    e.printStackTrace();
                    IKLog.e(UserSDK.TAG,"[loginByThirdparty] throwable Msg:" + e.toString());
                });
    }

    public void loginByThirdParty(ThirdPartLoginParam param, ThirdpartyLoginListener<T> listener) {
        IKLog.i(UserSDK.TAG, "[loginByThirdparty] start，platform = " + Jsons.toJson(param));
        // 登陆前预处理
        UserStatusDispatcher.getInstance().beforeLogin();
        // This does the same as the overload above, but the platform name used for tracking comes
        // from param.platform.
        LoginNetManager.trilateralLogin(param, tClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rspUser -> loginAfter(rspUser, param.platform, listener), e -> {
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    e.printStackTrace();
                    IKLog.e(UserSDK.TAG,"[loginByThirdparty] throwable Msg:" + e.toString());
                });
    }

    ///极光登录
    public void loginByJiguang(ThirdpartyLoginListener<T> listener, String loginToken) {
            IKLog.i(UserSDK.TAG, "[loginByThirdparty] start，platform = jiguang");
            // 登陆前预处理
            UserStatusDispatcher.getInstance().beforeLogin();

            // The literal "jiguang" passed to loginAfter picks the tracking service for this login
            // type, in the same way as "shanyan" below.
            LoginNetManager.jiguangLogin(loginToken, tClass)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(rspUser -> loginAfter(rspUser, "jiguang", listener), e -> {
                        listener.onError(new NvwaError(-10000, "内部异常"));
                        e.printStackTrace();
                        IKLog.e(UserSDK.TAG,"[loginByJiguang] throwable Msg:" + e.toString());
                    });
    }

    ///闪验登录
    public void loginByShanyan(ThirdpartyLoginListener<T> listener, String userTicket, String loginToken) {
        IKLog.i(UserSDK.TAG, "[loginByThirdparty] start，platform = shanyan");
        // 登陆前预处理
        UserStatusDispatcher.getInstance().beforeLogin();

        LoginNetManager.shanyanLogin(userTicket, loginToken, tClass)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rspUser -> loginAfter(rspUser, "shanyan", listener), e -> {
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    e.printStackTrace();
                    IKLog.e(UserSDK.TAG,"[loginByShanyan] throwable Msg:" + e.toString());
                });
    }

    /**
     * Binding does not sign in. On success it updates the bind state of the user who is already
     * cached.
     */
    public void bindByThirdParty(ThirdPartBindParam param, ThirdBindListener listener) {
        IKLog.i(UserSDK.TAG, "[bindByThirdParty] start");
        LoginNetManager.thirdBind(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if(response.isSuccess()){
                        PhoneBindInfoModel data = response.getData();
                        if (data != null) {
                            // This needs a cached login result. If none exists, the bind is
                            // reported as -10001, even though the server accepted it.
                            NvwaUserModel loginResult = AccountInfoManager.getInstance(tClass).getLoginResult();
                            if (loginResult != null) {
                                loginResult.bindInfo = data.bindInfo;

                                FlutterUserDataUtils.myUpdateBindInfo(loginResult, data.bindInfo);

                                // The login result is persisted last, after the cached object
                                // already carries the new bindInfo.
                                AccountInfoManager.getInstance(tClass).setLoginResultLocal(loginResult);
                                listener.onSuccess();
                                IKLog.i(UserSDK.TAG, "[bindByThirdParty] success");
                            }else {
                                listener.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                        }else {
                            listener.onError(new NvwaError(-10001, "服务数据异常"));
                            IKLog.e(UserSDK.TAG, "[bindByThirdParty] failed, errorCode = -10001, errorMessage = 服务数据异常");
                        }
                    }else {
                        listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                        IKLog.e(UserSDK.TAG, "[bindByThirdParty] failed, errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage());
                    }
                }, e -> {
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    e.printStackTrace();
                    IKLog.e(UserSDK.TAG,"[bindByThirdParty] throwable Msg:" + e.toString());
                });
    }

    /**
     * Unbinding only forwards success, or the server's code and message. Unlike binding, it leaves
     * the cached login result's bindInfo unchanged.
     */
    public void unbindByThirdParty(ThirdPartBindParam param, ThirdBindListener listener) {
        IKLog.i(UserSDK.TAG, "[unbindByThirdParty] start");
        LoginNetManager.thirdUnbind(param)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    if(response.isSuccess()){
                        listener.onSuccess();
                    }else {
                        listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                        IKLog.e(UserSDK.TAG, "[unbindByThirdParty] failed, errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage());
                    }
                }, e -> {
                    listener.onError(new NvwaError(-10000, "内部异常"));
                    e.printStackTrace();
                    IKLog.e(UserSDK.TAG,"[unbindByThirdParty] throwable Msg:" + e.toString());
                });
    }

    /**
     * @param platformType 平台类型
     */
    private void loginAfter(RxNetResponse<T> rsp, String platformType, ThirdpartyLoginListener<T> listener) {

        // TrackDataFactory picks a tracking service from platformType, for example "shanyan" from
        // loginByShanyan. That service's loginType() labels the event.
        String login_type = TrackDataFactory.getTrackDataService(platformType).loginType();
        UserSdkLoginTrackData userSdkLoginTrackData = new UserSdkLoginTrackData();
        userSdkLoginTrackData.login_type = login_type;
        // The trace id is copied only when the response has meta data. Otherwise the event is sent
        // without one.
        if (rsp.getRspMeta() != null) {
            userSdkLoginTrackData.trace_id = rsp.getRspMeta().traceId;
        }


        // On success the event is sent exactly once, after the branch below. It has no error
        // fields when data is present, and -10001 when the data is null. It goes out before the
        // profile fetch has finished.
        if (rsp.isSuccess()) {
            T data = (T) rsp.getData();
            if (null != data) {
                loadProfileAfterLogin(data, rsp.getOriginStr(), tClass, listener);
                IKLog.i(UserSDK.TAG, "[loginByThirdparty] success");
            } else {
                // Here the listener receives -10001, and beforeLogin has no matching afterLogin
                // call.
                listener.onError(new NvwaError(-10001, "服务数据异常"));
                userSdkLoginTrackData.err_code = "-10001";
                userSdkLoginTrackData.err_msg = "服务数据异常";
                IKLog.e(UserSDK.TAG, "[loginByThirdparty] failed, errorCode = -10001, errorMsg = 服务数据异常");
            }
            Trackers.getInstance().sendTrackData(userSdkLoginTrackData);
        } else {
            // The failed response and the model class go to ParserRiskErrorData. If it produces a
            // user model through onSuccess, the login continues exactly as a normal success would.
            // Otherwise onError supplies the code and message that go to both the listener and
            // tracking.
            ParserRiskErrorData.getInstance().parserOldErrorData(rsp, tClass, new RiskWhitewashCallback<T>() {
                @Override
                public void onSuccess(T data) {
                    loadProfileAfterLogin(data, rsp.getOriginStr(), tClass, listener);
                    // The tracking event is sent after the profile load has started, in the same
                    // order as in the success branch.
                    Trackers.getInstance().sendTrackData(userSdkLoginTrackData);
                    IKLog.i(UserSDK.TAG, "[loginByThirdparty] success");
                }

                @Override
                public void onError(int errCode, String err_msg) {
                    listener.onError(new NvwaError(errCode, err_msg));

                    userSdkLoginTrackData.err_code = errCode + "";
                    userSdkLoginTrackData.err_msg = err_msg;
                    Trackers.getInstance().sendTrackData(userSdkLoginTrackData);
                    IKLog.e(UserSDK.TAG, "[loginByThirdparty] failed, errorCode = " + errCode + ", errorMsg = " +err_msg);
                }
            });
        }

    }

    /**
     * The order of steps matters. The Flutter side first receives the raw response string, then
     * AccountInfoManager.onLogin records the login model, and then fetchLoginResult loads the
     * profile for that model's uid. The listener receives the fetched model, not the login model.
     */
    private void loadProfileAfterLogin(T dataModel, String originString, Class<T> tClass, ThirdpartyLoginListener<T> loadProfileListener) {

        FlutterUserDataUtils.mayHandleOriginData(dataModel, originString);

        AccountInfoManager.getInstance(tClass).onLogin(dataModel);
        AccountInfoManager.getInstance(tClass).fetchLoginResult(dataModel.uid, new FetchUserModelListener<T>() {
            @Override
            public void onNewData(T newData) {
                loadProfileListener.onNewData(newData);
                // afterLogin runs only when the profile fetch succeeds, and only after the
                // listener already has the new data.
                UserStatusDispatcher.getInstance().afterLogin();
            }

            @Override
            public void onError(NvwaError error) {
                // The fetch error's code and message are copied into a new NvwaError for the
                // caller.
                loadProfileListener.onError(new NvwaError(error.errorCode, error.errorMessage));
                // After the listener is told about the failure, stored user data is cleared.
                // afterLogin is never called on this path.
                AccountInfoManager.getInstance(tClass).clearUserDataAndAtom();
            }
        });
    }

}
