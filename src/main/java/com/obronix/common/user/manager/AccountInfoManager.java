/*
 * Keeps the one logged-in user's model in memory and in a serialized cache file, and builds login,
 * logout, session-id and profile-update operations around it. Every read goes through
 * LoginResultVariable.get, which loads the model from the current cache path on first use and
 * falls back to an older path; set and save write to the current path, and clear deletes both.
 * Most public methods lock on the manager instance. Network callbacks recheck isLogin and the uid
 * captured before the request, so a response that arrives after logout or a user switch is not
 * written back. Login and session updates push uid and sid to AtomManager, and clearing resets it
 * to "0" and an empty sid.
 */
package com.obronix.common.user.manager;

import android.text.TextUtils;

import app.startup.ServiceLocator;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.base.utils.guava.Preconditions;
import com.quavatro.ingkee.ikenv.IKEnv;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.user.LoginContext;
import com.obronix.common.user.api.BindInfo;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.LoginOutListener;
import com.obronix.common.user.flutter.FlutterUserDataUtils;
import com.obronix.common.user.flutter.NwFlutterUserModel;
import com.obronix.common.user.trackData.UserSdkLogoutTrackData;
import com.obronix.common.user.trackData.UserSdkUpdateTrackData;
import com.obronix.common.user.util.FileUtil;
import com.obronix.nvwahttp.base.RspMeta;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 账号信息的Manager
 * */
public class AccountInfoManager<T extends NvwaUserModel> {

    /**
     * Process-wide singleton created by getInstance; the first call fixes modelClass, and later
     * calls with a different class still get that same instance.
     */
    private static AccountInfoManager instance;
    /**
     * Sentinel uid: getUid returns it when nobody is logged in, and isValidUid treats only this
     * value as invalid.
     */
    private long INVALID_UID = 0;
    /**
     * Class used to deserialize the cache files and network responses; saveFlutterUserModel only
     * does work when it equals NwFlutterUserModel.class.
     */
    private Class<T> modelClass;
    /**
     * Owns the single cached model, both in memory and on disk; all reads and writes of the
     * current user go through it.
     */
    private final LoginResultVariable<T> loginInfoVar = new LoginResultVariable<>();

    private AccountInfoManager() {
    }

    private AccountInfoManager(Class<T> model) {
        modelClass = model;
    }

    /**
     * Synchronized on the class so concurrent first calls build only one instance.
     */
    public static synchronized <T extends NvwaUserModel> AccountInfoManager<T> getInstance(Class<T> model) {
        if (null == instance) {
            instance = new AccountInfoManager<T>(model);
        }
        return instance;
    }

    /**
     * 登录接口，传入登录结果，需要校验loginResult的有效性
     *
     * @param loginResult 登录的结果信息
     * @return 登录信息是否合法
     */
    public boolean onLogin(final T loginResult) {
        // Returns false and leaves the cache untouched when the result is invalid. On a uid change
        // it clears the old user's data first, then stores and persists the new result and pushes
        // uid and sid to AtomManager.
        IKLog.i(UserSDK.TAG, "[onLogin] start");

        // The null check runs only in debuggable builds, and the log line below dereferences
        // loginResult anyway, so callers must pass a non-null result.
        if (ServiceLocator.getInstance().isDebuggable()) {
            Preconditions.checkNotNull(loginResult);
        }
        IKLog.i(UserSDK.TAG, "[model uid]:" + loginResult.uid + "ClassName:" + loginResult.getClass().getName());
        //【关键】如果传入的登录信息不合法，不能进行 loginInfoVar.set(t)
        if (!isLoginResultValid(loginResult)) {
            if (ServiceLocator.getInstance().isDebuggable()) {
                IKLog.e(UserSDK.TAG, "登陆信息非法 loginResult: %s", loginResult);
            }
            IKLog.e(UserSDK.TAG, "[onLogin] 登陆信息非法");
            return false;
        }

        // Reading the old uid, clearing and storing happen under one lock so other synchronized
        // methods never see a half-switched user; getUid re-enters the same monitor.
        synchronized (this) {
            //uid不一致时清除本地缓存
            final long oriUid = getUid();
            // Example: cached uid 100 and new uid 200 clears memory, both cache files and the Atom
            // ids before 200 is stored; a new result with uid 100 overwrites without clearing.
            if (isValidUid(oriUid) && (loginResult != null) && (loginResult.uid != oriUid)) {
                clearUserDataAndAtom();
            }
            // set skips the disk write when the very same instance is already cached.
            loginInfoVar.set(loginResult);
        }

        // Debug-only check that the stored result now reads as logged in.
        if (ServiceLocator.getInstance().isDebuggable()) {
            Preconditions.checkState(isLogin());
        }

        //设置uid以及sid
        AtomManager.getInstance().getAtomBuilder()
                .setUidSid(String.valueOf(loginResult.uid), loginResult.sid).build();

        IKLog.i(UserSDK.TAG, "[onLogin] end");
        return true;
    }

    /**
     * 退出登录接口
     * 内部会发起退出登录请求，并清除缓存
     */
    public void logout() {
        // When nobody is logged in it returns at once: no network request, no dispatcher callbacks
        // and no clearing.
        if (!isLogin()) {
            IKLog.e(UserSDK.TAG, "[logout] 未登录");
            return;
        }
        IKLog.i(UserSDK.TAG, "[logout] start");

        //没有在synchronized代码里面
        UserStatusDispatcher.getInstance().beforeLogout();

        // Start time used for the duration, in milliseconds, reported by both tracking callbacks.
        final long startTime = System.currentTimeMillis();
        // Local data is cleared below whatever the request's outcome; the listener only sends
        // tracking data.
        LoginNetManager.logout(new LoginOutListener() {
            @Override
            public void onSuccess(RspMeta rspMeta) {
                IKLog.i(UserSDK.TAG, "logout onSuccess");
                UserSdkLogoutTrackData trackData = new UserSdkLogoutTrackData();
                trackData.duration = String.valueOf((System.currentTimeMillis() - startTime));
                // rspMeta may be null, in which case trace_id stays unset.
                if (null != rspMeta) {
                    trackData.trace_id = rspMeta.traceId;

                }
                Trackers.getInstance().sendTrackData(trackData);
            }

            @Override
            public void onFailed(int errCode, String errMsg, RspMeta rspMeta) {
                // On failure the error code and message go into the tracking data; nothing is
                // retried, and the local session is cleared below just the same.
                IKLog.i(UserSDK.TAG, "logout onFailed errorCode = " + errCode + "errorMsg = " + errMsg);
                UserSdkLogoutTrackData trackData = new UserSdkLogoutTrackData();
                trackData.duration = String.valueOf((System.currentTimeMillis() - startTime));
                trackData.err_code = String.valueOf(errCode);
                trackData.err_msg = errMsg;
                Trackers.getInstance().sendTrackData(trackData);
            }
        });
        // Clearing runs under the lock so that no other synchronized method sees a half-cleared
        // user; the debug check asserts a user was still present.
        synchronized (this) {
            final long oriUid = getUid();
            if (ServiceLocator.getInstance().isDebuggable()) {
                Preconditions.checkState(isValidUid(oriUid));
            }
            // Clears the in-memory model, both cache files and the Atom uid/sid.
            clearUserDataAndAtom();
        }

        // Debug-only check that the clear took effect.
        if (ServiceLocator.getInstance().isDebuggable()) {
            Preconditions.checkState(!isLogin());
        }

        //没有在synchronized代码里面
        UserStatusDispatcher.getInstance().afterLogout();
        IKLog.i(UserSDK.TAG, "[logout] end");
    }

    /**
     * 获取userId,优先返回内存里的uid，然后去获取本地
     *
     * @return uid
     */
    public long getUid() {
        // Returns 0 when not logged in, otherwise the cached model's uid; the first call may load
        // the model from disk through isLogin.
        IKLog.i(UserSDK.TAG, "[方法名称]:getUid");
        synchronized (this) {
            if (!isLogin()) {
                return INVALID_UID;
            }

            // isLogin has just confirmed a valid, non-null model, so the null branches below are
            // defensive.
            final T loginResultModel = getLocalLoginResult();//已登录，这里不可能为null

            if (ServiceLocator.getInstance().isDebuggable()) {
                Preconditions.checkNotNull(loginResultModel);
            }

            if (loginResultModel != null) {
                IKLog.i(UserSDK.TAG, "[loginResultModel uid]:" + loginResultModel.uid + "[ClassName]:" + loginResultModel.getClass().getName());
            }
            // Falls back to the invalid uid if the model is somehow null.
            return loginResultModel == null ? INVALID_UID : loginResultModel.uid;
        }
    }

    /**
     * True only when the cached model, loaded from disk if needed, has a non-zero uid and a
     * non-empty sid. In debuggable builds a cached but invalid model fails this check at once; in
     * other builds it simply reads as logged out.
     */
    public boolean isLogin() {
        IKLog.i(UserSDK.TAG, "方法名称:isLogin");

        synchronized (this) {
            final T loginResultModel = getLocalLoginResult();
            if (loginResultModel != null) {
                IKLog.i(UserSDK.TAG, "[loginResultModel uid]:" + loginResultModel.uid + "[ClassName]:" + loginResultModel.getClass().getName());
            }
            if (ServiceLocator.getInstance().isDebuggable() && loginResultModel != null) {
                Preconditions.checkState(isLoginResultValid(loginResultModel));
            }
            return isLoginResultValid(loginResultModel);
        }
    }

    /**
     * 直接返回本地结果，没有拉接口更新数据
     *
     * @return 旧的登录信息
     */
    public T getLocalLoginResult() {
        // Takes no manager lock; it returns whatever loginInfoVar holds and loads it from the
        // cache files on first access.
        IKLog.i(UserSDK.TAG, "方法名称:getLocalLoginResult");
            return loginInfoVar.get(modelClass);
    }

    /**
     * 获取登录信息
     *
     * @return 登录结果
     */
    public T getLoginResult() {
        // Same value as getLocalLoginResult, but read under the manager lock and logged.
        synchronized (this) {
            T tempModel = loginInfoVar.get(modelClass);
            if (tempModel != null) {
                IKLog.i(UserSDK.TAG, "[getLoginResult userModel uid]:" + tempModel.uid + "[userModel ClassName]:" + tempModel.getClass().getName());
            }
            return tempModel;
        }
    }

    /**
     * 拉取用户数据
     * 数据拉回来后更新本地缓存，并通过listener回调
     */
    public void fetchLoginResult(long targetUid, final FetchUserModelListener listener) {

        // The lock only covers building and subscribing to the request, so the response handler
        // rechecks login state and uid before touching the cache.
        synchronized (this) {
            IKLog.i(UserSDK.TAG, "[fetchLoginResult] start");

            // Captured so that a response for a user who has since logged out or switched can be
            // recognized and dropped.
            final long oriUid = getUid();

            LoginNetManager.getUserModel(getUid(),targetUid,modelClass).
                    subscribe(
                            response -> {
                                // Example: the request starts with uid 100 and the user logs out
                                // before it returns; getUid now gives 0, which is not 100, so
                                // nothing is saved and the listener is not called.
                                if (!isLogin() || (getUid() != oriUid)) {
                                    IKLog.e(UserSDK.TAG, "[fetchLoginResult] error, !isLogin() || getUid() != uidBeforeOperation");
                                    return;
                                }
                                if (response.isSuccess()) {
                                    // Merges into the cached instance: profile and audit are
                                    // always replaced by the server's values, bindInfo only when
                                    // the server sent one, and uid and sid are kept.
                                    T oldUserModel = loginInfoVar.get(modelClass);
                                    IKLog.i(UserSDK.TAG, "[fetchLoginResult oldUserModel uid]:" + oldUserModel.uid + "[oldUserModel ClassName]:" + oldUserModel.getClass().getName());
                                    T newUserModel = response.getData();
                                    if (newUserModel != null) {
                                        IKLog.i(UserSDK.TAG, "[fetchLoginResult newUserModel uid]:" + newUserModel.uid + "[newUserModel ClassName]:" + newUserModel.getClass().getName());
                                        oldUserModel.profile = newUserModel.profile;
                                        oldUserModel.audit = newUserModel.audit;
                                        if (newUserModel.bindInfo != null) {
                                            oldUserModel.bindInfo = newUserModel.bindInfo;
                                        }
                                    }
                                    // Also passes the raw response string to FlutterUserDataUtils
                                    // before the merged model is persisted.
                                    FlutterUserDataUtils.mayUpdateOriginData(oldUserModel, response.getOriginStr());
                                    IKLog.i(UserSDK.TAG, "[fetchLoginResult oldUserModel uid]:" + oldUserModel.uid + "[oldUserModel ClassName]:" + oldUserModel.getClass().getName());

                                    // Persists the merged model and replaces the in-memory
                                    // reference. The listener is called without a null check on
                                    // every path, so it must not be null.
                                    loginInfoVar.save(oldUserModel);
                                    listener.onNewData(oldUserModel);

                                    IKLog.i(UserSDK.TAG, "[fetchLoginResult success] [oldUserModel.uid] = " + oldUserModel.uid);
                                } else {
                                    // A non-success response forwards the server's code and
                                    // message.
                                    listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                                    IKLog.e(UserSDK.TAG, "[fetchLoginResult] netError, errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage());
                                }
                            }, e -> {
                                // Any exception in the stream is reported as the generic internal
                                // error -10000.
                                e.printStackTrace();
                                listener.onError(new NvwaError(-10000, "内部异常"));
                                IKLog.e(UserSDK.TAG, "[fetchLoginResult] throwable Msg:" + e.toString());
                            });
        }
    }

    //=======================================内存数据，本地缓存操作=========================================================

    /**
     * 更新本地缓存，不会触发前面的监听更新
     *
     * @param loginResult 登录信息
     */
    public void setLoginResultLocal(final T loginResult) {
        // Takes no lock and does no uid or validity check, and AtomManager is not updated;
        // whatever is passed becomes the cached model and is written to the current cache file.
        loginInfoVar.save(loginResult);
    }

    /**
     * 更新内存变量，本地变量
     */
    public void updateUserModelCache(final T userModel, SaveUserModelListener listener) {
        // Saves the given model as the cached user and reports through the listener, which may be
        // null. userModel must be non-null, because its uid is read.
        IKLog.i(UserSDK.TAG, "[方法名称]:updateUserModelCache");
        synchronized (this) {
            long uid = getUid();
            // 保存的不是当前登录用户的信息时，回调错误
            if (isLogin() && uid != userModel.uid) {
                if (listener != null) {
                    listener.onError(new NvwaError(-10033, "非当前用户"));
                }
                return;
            }
            IKLog.i(UserSDK.TAG, "[updateUserModelCache userModel uid]:" + userModel.uid + "[userModel ClassName]:" + userModel.getClass().getName());
            loginInfoVar.save(userModel);
            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * 保存Flutter传来的用户信息，包含profile时再同步到服务端
     */
    public void saveFlutterUserModel(String flutterUserModel, SaveUserModelListener listener) {
        // Parses the JSON on the io scheduler, saves it locally, then pushes its "profile" object
        // to the server if one is present. An empty string, or a modelClass other than
        // NwFlutterUserModel, is filtered out and the listener is never called.
        IKLog.i(UserSDK.TAG, "[方法名称]:saveFlutterUserModel");
        IKLog.i(UserSDK.TAG, "[userModelJsonStr length]:" + (flutterUserModel == null ? 0 : flutterUserModel.length()));
        synchronized (this) {
            // The lock covers only assembling the chain; parsing and the cache write run later on
            // an io thread, outside the manager lock, and the parsed uid is not compared with the
            // current user.
            Observable.just(flutterUserModel)
                    .subscribeOn(Schedulers.io())
                    .filter(jsonString -> !TextUtils.isEmpty(jsonString) && modelClass == NwFlutterUserModel.class)
                    .map(jsonString -> {
                        // The cast holds because the filter above only lets work through when
                        // modelClass is NwFlutterUserModel.class.
                        NwFlutterUserModel NwFlutterUserModel = (NwFlutterUserModel) NwGson.get().fromJson(jsonString, modelClass);
                        // Keeps the raw JSON string on the model alongside the parsed fields.
                        NwFlutterUserModel.originUserModel = flutterUserModel;
                        IKLog.i(UserSDK.TAG, "[flutterUserModel uid]:" + NwFlutterUserModel.uid + "[ClassName]:" + NwFlutterUserModel.getClass().getName());
                        // The local cache is updated before any server call, so it keeps the new
                        // data even if the profile update below fails.
                        loginInfoVar.save((T) NwFlutterUserModel);
                        try {
                            // optJSONObject yields null when there is no "profile" object, and the
                            // next filter handles that; invalid JSON becomes an
                            // IllegalArgumentException and reaches the error callback as -10000.
                            return new JSONObject(flutterUserModel).optJSONObject("profile");
                        } catch (Exception e) {
                            throw new IllegalArgumentException(e.getMessage());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .filter(new Func1<JSONObject, Boolean>() {
                        @Override
                        public Boolean call(JSONObject jsonObject) {
                            // With no profile to sync, the local save alone counts as success, and
                            // returning false ends the stream so no request is sent.
                            if (jsonObject == null) {
                                //更新本地数据成功，直接返回成功
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            }
                            return jsonObject != null;
                        }
                    })
                    .switchMap(new Func1<JSONObject, Observable<RxNetResponse<Object>>>() {
                        @Override
                        public Observable<RxNetResponse<Object>> call(JSONObject jsonObject) {
                            IKLog.i(UserSDK.TAG, "[updateUserProfile] start");
                            IKLog.i(UserSDK.TAG, "[profileObj]:" + jsonObject.toString());

                            // The profile object is sent as a JSON string; with a single upstream
                            // item, switchMap simply runs this one request.
                            return LoginNetManager.updateUserProfile(jsonObject.toString());
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<RxNetResponse<Object>>() {
                        @Override
                        public void call(RxNetResponse<Object> objectRxNetResponse) {
                            // The server's result decides the callback; the local copy saved
                            // earlier is not rolled back on failure.
                            if (objectRxNetResponse.isSuccess()) {
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                                IKLog.i(UserSDK.TAG, "[updateUserProfile] success");
                            } else {
                                if (listener != null) {
                                    listener.onError(new NvwaError(objectRxNetResponse.getCode(), objectRxNetResponse.getErrorMessage()));
                                }
                                IKLog.e(UserSDK.TAG, "[updateUserProfile] failed, errorCode = " + objectRxNetResponse.getCode() + ", errorMessage = " + objectRxNetResponse.getErrorMessage());

                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // Errors from parsing, the save or the request all end up here as
                            // -10000.
                            if (listener != null) {
                                listener.onError(new NvwaError(-10000, "内部异常"));
                            }
                            IKLog.e(UserSDK.TAG, throwable.getMessage());
                            IKLog.e(UserSDK.TAG, "[updateUserProfile] throwable, " + throwable.getMessage());
                        }
                    });
        }
    }

    /**
     * Flutter独用的更新用户Profile信息
     */
    public void updateFlutterUserProfile(String profilejson, UpdateUserProfileListener listener) {
        // Sends the profile JSON to the server first and merges it into the local model only after
        // success. The listener may be null.
        synchronized (this) {
            IKLog.i(UserSDK.TAG, "[updateUserProfile] start");

            // Captured so that the local merge is skipped if the user changed while the request
            // was in flight.
            final long uidBeforeUpdate = getUid();

            LoginNetManager.updateUserProfile(profilejson)
                    .subscribe(
                            new Action1<RxNetResponse<Object>>() {
                                @Override
                                public void call(RxNetResponse<Object> response) {
                                    if (response.isSuccess()) {
                                        // Example: the update starts with uid 100 and another user
                                        // logs in as 200; the server succeeded, so onSuccess still
                                        // fires, but the cached model of user 200 is left
                                        // untouched.
                                        if (isLogin() && (uidBeforeUpdate == getUid())) {
                                            T userModel = getLocalLoginResult();//这里一定不为null
                                            // FlutterUserDataUtils applies the profile JSON to the
                                            // cached model, which is then persisted.
                                            FlutterUserDataUtils.mayUpdateProfile(userModel, profilejson);
                                            loginInfoVar.save(userModel);
                                            IKLog.i(UserSDK.TAG, "[updateFlutterUserProfile userModel uid]:" + userModel.uid + "[userModel ClassName]:" + userModel.getClass().getName());

                                        }
                                        if (null != listener) {
                                            listener.onSuccess();
                                        }
                                        IKLog.i(UserSDK.TAG, "[updateUserProfile] success");

                                    } else {
                                        // A server failure leaves the local model unchanged.
                                        if (null != listener) {
                                            listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                                        }
                                        IKLog.e(UserSDK.TAG, "[updateUserProfile] failed, errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage());
                                    }
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if (null != listener) {
                                        listener.onError(new NvwaError(-10000, "内部异常"));
                                    }
                                    throwable.printStackTrace();
                                    IKLog.e(UserSDK.TAG, "[updateUserProfile] throwable Msg:" + throwable.toString());
                                }
                            });
        }
    }

    /**
     * 部分更新用户Profile信息
     *
     * @param profileString profile新数据的json字符串
     * @param listener      回调，返回是否成功
     */
    public void updatePartialUserProfile(String profileString, UpdateUserProfileListener listener) {
        // When logged out the listener is called without a null check, so callers must pass a
        // non-null listener.
        if (!isLogin()) {
            listener.onError(new NvwaError(-10034, "用户未登录"));
            return;
        }

        synchronized (this) {
            IKLog.i(UserSDK.TAG, "[updatePartialProfile] start");

            // Uid and start time are captured before the request, for the user-switch check and
            // for the tracking duration.
            final long uidBeforeUpdate = getUid();

            final long startTime = System.currentTimeMillis();

            LoginNetManager.updatePartialProfile(profileString,modelClass)
                    .subscribe(
                            new Action1<RxNetResponse<T>>() {
                                @Override
                                public void call(RxNetResponse<T> response) {
                                    // If the user logged out or changed before the response, the
                                    // whole callback is skipped: no listener call, no cache write
                                    // and no tracking data.
                                    if (isLogin() && (uidBeforeUpdate == getUid())) {
                                        UserSdkUpdateTrackData trackData = new UserSdkUpdateTrackData();
                                        trackData.duration = "" + (System.currentTimeMillis() - startTime);
                                        if (response.getRspMeta() != null) {
                                            trackData.trace_id = response.getRspMeta().traceId;
                                        }
                                        trackData.update_type = "2";
                                        if (response.isSuccess()) {

                                            T userModel= getLocalLoginResult();//这里一定不为null
                                            // The profile is replaced only when the response
                                            // carries data with a non-null profile; otherwise the
                                            // local profile is kept, yet the model is still saved
                                            // and success is reported.
                                            if (response.getData()!=null&&response.getData().profile!=null){
                                               userModel.profile=response.getData().profile;
                                            }
                                            // The raw response string is also passed on before
                                            // saving.
                                            FlutterUserDataUtils.mayUpdateOriginData(userModel, response.getOriginStr());
                                            loginInfoVar.save(userModel);

                                            IKLog.i(UserSDK.TAG, "[updatePartialUserProfile userModel uid]:" + userModel.uid + "[userModel ClassName]:" + userModel.getClass().getName());
                                            if (null != listener) {
                                                listener.onSuccess();
                                            }
                                            IKLog.i(UserSDK.TAG, "[updatePartialProfile] success");
                                        } else {
                                            if (null != listener) {
                                                listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                                            }
                                            IKLog.e(UserSDK.TAG, "[updatePartialProfile] failed, errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage());
                                            // Failure details are added to the same tracking
                                            // record, which is sent for both outcomes.
                                            trackData.err_code = "" + response.getCode();
                                            trackData.err_msg = response.getErrorMessage();
                                        }
                                        //数据进行上报
                                        Trackers.getInstance().sendTrackData(trackData);
                                    }
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    // On an exception the listener gets -10000, but no tracking
                                    // data is sent.
                                    throwable.printStackTrace();
                                    if (null != listener) {
                                        listener.onError(new NvwaError(-10000, "内部异常"));
                                    }
                                    IKLog.e(UserSDK.TAG, "[updatePartialProfile] throwable Msg:" + throwable.toString());
                                }
                            });
        }
    }

    /**
     * Clears the cached model in memory, deletes both the current and old cache files, and resets
     * the Atom uid to "0" with an empty sid. Called by onLogin on a user switch and by logout.
     */
    public void clearUserDataAndAtom() {
        IKLog.i(UserSDK.TAG, "[方法名称]:clearUserDataAndAtom");
        synchronized (this) {
            loginInfoVar.clear();
            AtomManager.getInstance().getAtomBuilder().setUidSid("0", "").build();
        }

    }

    /**
     * 验证uid
     *
     * @param uid uid
     * @return 验证是否合法
     */
    public boolean isValidUid(long uid) {
        // Only 0 is rejected; negative uids count as valid.
        IKLog.i(UserSDK.TAG, "[方法名称]:isValidUid uid:" + uid);

        return uid != INVALID_UID;
    }

    /**
     * uid， sid都需要有效的
     *
     * @param loginResultModel 登录结果信息
     * @return 最终的合法校验
     */
    public boolean isLoginResultValid(T loginResultModel) {
        IKLog.i(UserSDK.TAG, "[方法名称]:isLoginResultValid");

        // A null model is invalid, and so is a sid that is null or empty.
        return (loginResultModel != null) &&
                isValidUid(loginResultModel.uid) &&
                (!TextUtils.isEmpty(loginResultModel.sid));
    }

    /**
     * Ignores an empty sid and does nothing when logged out. Otherwise it updates the cached
     * model's sid, pushes uid and sid to AtomManager and persists the model; for example uid 100
     * with new sid "s2" leaves Atom holding "100" and "s2". Takes no manager lock.
     */
    public void setLoginSessionId(String sid) {
        IKLog.i(UserSDK.TAG, "[方法名称]:setLoginSessionId");
        if (TextUtils.isEmpty(sid)) {
            return;
        }
        if (isLogin()) {
            T loginResultModel = getLocalLoginResult();
            // Defensive; isLogin already implies a non-null model.
            if (loginResultModel == null) {
                return;
            }
            loginResultModel.sid = sid;
            //设置uid以及sid
            AtomManager.getInstance().getAtomBuilder()
                    .setUidSid(String.valueOf(loginResultModel.uid), loginResultModel.sid).build();
            loginInfoVar.save(loginResultModel);
            IKLog.i(UserSDK.TAG, "[loginResultModel uid]:" + loginResultModel.uid + "[loginResultModel ClassName]:" + loginResultModel.getClass().getName());
        }
    }


    /**
     * 获取当前的登录态SessionId
     *
     * @return 登录态SessionId
     */
    public String getLoginSessionId() {
        // Returns "" when not logged in, otherwise the cached model's sid, which is non-empty by
        // the validity rule.
        IKLog.i(UserSDK.TAG, "[方法名称]:getLoginSessionId");
        String sid = "";
        if (isLogin()) {
            T loginResultModel = getLocalLoginResult();
            if (ServiceLocator.getInstance().isDebuggable()) {
                Preconditions.checkNotNull(loginResultModel);
            }
            sid = (loginResultModel == null) ? "" : loginResultModel.sid;
        }
        return sid;
    }

    /**
     * 获取绑定手机的手机号
     *
     * @return 绑定手机的手机号，或者为空字符串
     */
    public String getPhone() {
        // Reads the cached model without checking login state and returns the unionid of the first
        // bind entry whose plat is exactly "phone", or "" when there is none.
        IKLog.i(UserSDK.TAG, "[方法名称]:getPhone");
        T loginResultModel = getLocalLoginResult();
        if (loginResultModel != null && loginResultModel.bindInfo != null) {
            for (BindInfo info : loginResultModel.bindInfo) {
                if (info != null && TextUtils.equals(info.plat, "phone")) {
                    return info.unionid;
                }
            }
        }
        return "";
    }

    /**
     * 判断当前的用户是否绑定了微信
     *
     * @return 是否绑定微信
     */
    public boolean isWechatBind() {
        // A null bind entry counts as an empty platform, so it never matches; the comparison is
        // exact and case-sensitive.
        IKLog.i(UserSDK.TAG, "[方法名称]:isWechatBind");
        T loginResultModel = getLocalLoginResult();

        if (loginResultModel != null && loginResultModel.bindInfo != null) {
            for (BindInfo info : loginResultModel.bindInfo) {
                String plat = (info != null) ? info.plat : "";
                if (TextUtils.equals(plat, "weixin")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断当前的用户是否绑定了手机号
     *
     * @return 是否绑定手机号
     */
    public boolean isPhoneBind() {
        // Same scan as isWechatBind, but matching plat "phone".
        IKLog.i(UserSDK.TAG, "[方法名称]:isPhoneBind");
        T loginResultModel = getLocalLoginResult();

        if (loginResultModel != null && loginResultModel.bindInfo != null) {
            for (BindInfo info : loginResultModel.bindInfo) {
                String plat = (info != null) ? info.plat : "";
                if (TextUtils.equals(plat, "phone")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 目前只支持一个用户的登录结果原子类
     */
    private static class LoginResultVariable<T extends NvwaUserModel> {
        /**
         * Each cache file lives at <root>/<appName>_<env>/login/loginresult.cache, where the env
         * part comes from IKEnv for the current path and from the service base URL for the old
         * path.
         */
        public static final String LOGIN_PATH = "login";
        public static final String LOGIN_RESULT_SERIALIZE_FILENAME = "loginresult.cache";

        /**
         * Example: with an application name "app" and env "dev" this gives
         * <root>/app_dev//login/loginresult.cache, a doubled separator, because getAppPath already
         * ends with one.
         */
        public static String getLoginResultSerializePath() {
            IKLog.i(UserSDK.TAG, "[方法名称]:getLoginResultSerializePath");
            return getAppPath() + File.separator + LOGIN_PATH + File.separator + LOGIN_RESULT_SERIALIZE_FILENAME;
        }

        /**
         * Read only as a fallback in get and deleted in clear; save and set never write here.
         */
        public static String getOldLoginResultSerializePath() {
            IKLog.i(UserSDK.TAG, "[方法名称]:getOldLoginResultSerializePath");
            return getOldAppPath() + File.separator + LOGIN_PATH + File.separator + LOGIN_RESULT_SERIALIZE_FILENAME;
        }

        /**
         * Picks the application name, falling back to the application class name and then to the
         * package name when the earlier ones are empty.
         */
        private static String getAppPath() {
            IKLog.i(UserSDK.TAG, "[方法名称]:getAppPath");
            String envName = IKEnv.getCurrentEnv().getName();
            String contextName = LoginContext.getAppContext().getApplicationInfo().name;
            if (TextUtils.isEmpty(contextName)) {
                contextName = LoginContext.getAppContext().getApplicationInfo().className;
            }
            if (TextUtils.isEmpty(contextName)) {
                contextName = LoginContext.getAppContext().getApplicationInfo().packageName;
            }
            String appName = contextName.concat("_").concat(envName);
            return FileUtil.getRootPath() + File.separator + appName + File.separator;
        }

        /**
         * Same as getAppPath, except that the base URL from ServiceInfoManager takes the place of
         * the environment name.
         */
        private static String getOldAppPath() {
            IKLog.i(UserSDK.TAG, "[方法名称]:getOldAppPath");
            String envName = ServiceInfoManager.getInstance().getBaseUrl();
            String contextName = LoginContext.getAppContext().getApplicationInfo().name;
            if (TextUtils.isEmpty(contextName)) {
                contextName = LoginContext.getAppContext().getApplicationInfo().className;
            }
            if (TextUtils.isEmpty(contextName)) {
                contextName = LoginContext.getAppContext().getApplicationInfo().packageName;
            }
            String appName = contextName.concat("_").concat(envName);
            return FileUtil.getRootPath() + File.separator + appName + File.separator;
        }

        /**
         * Null means either not yet loaded or cleared. Volatile so that a write made by one thread
         * is seen by the others, including readers that take no lock.
         */
        private volatile T mModel;

        /**
         * Loads lazily from the current path, then from the old path. A model found only at the
         * old path stays in memory without being copied to the current path, unless the branch for
         * a Flutter model below saves it. Any exception is logged and swallowed, so the caller
         * sees null, which reads as logged out.
         */
        T get(Class<T> modelClass) {
            IKLog.i(UserSDK.TAG, "[方法名称]:get");
            // While mModel is null, every call retries both files; after logout each isLogin
            // therefore attempts two reads from disk.
            if (mModel == null) {
                try {
                    if (modelClass != null) {
                        IKLog.i(UserSDK.TAG, "[ClassName]:" + modelClass.getClass().getName());
                    }
                    mModel = ServiceLocator.getInstance().getService(PickleService.class).deserialize(getLoginResultSerializePath(), modelClass);
                    if (mModel == null) {
                        mModel = ServiceLocator.getInstance().getService(PickleService.class).deserialize(getOldLoginResultSerializePath(), modelClass);
                    }
                    if (mModel != null) {
                        IKLog.i(UserSDK.TAG, "[model uid]:" + mModel.uid + "[ClassName]:" + mModel.getClass().getName());
                        // A Flutter model loaded without its raw JSON is repaired by reading the
                        // same file again as a Map and taking the string under key "a"; a
                        // non-string value there throws and is caught below.
                        if (mModel instanceof NwFlutterUserModel && TextUtils.isEmpty(((NwFlutterUserModel) mModel).originUserModel)) {
                            Map map = ServiceLocator.getInstance().getService(PickleService.class).deserialize(getLoginResultSerializePath(), Map.class);
                            if (map == null) {
                                map = ServiceLocator.getInstance().getService(PickleService.class).deserialize(getOldLoginResultSerializePath(), Map.class);
                            }
                            if (map != null) {
                                IKLog.i(UserSDK.TAG, "[map size]:" + map.size());
                                String s = (String) map.get("a");
                                if (!TextUtils.isEmpty(s)) {
                                    ((NwFlutterUserModel) mModel).originUserModel = s;
                                    // Writes the repaired model to the current path, so the repair
                                    // happens only once.
                                    save(mModel);
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    IKLog.e(UserSDK.TAG, "[get throwable]:" + e.getMessage());
                }
            }
            return mModel;
        }

        /**
         * Skips the write when the same instance is already cached, so a change made to the cached
         * object in place is persisted only through save, not through set.
         */
        void set(T loginResult) {
            IKLog.i(UserSDK.TAG, "[方法名称]:set");
            if ((loginResult != null) && (mModel != null)) {
                IKLog.i(UserSDK.TAG, "[set mModel uid]:%s [newModel uid]:%s", mModel.uid, loginResult.uid);

            }
            if ((mModel != null) && (mModel == loginResult)) {
                return;
            }
            mModel = loginResult;
            IKLog.i(UserSDK.TAG, "set end");
            ServiceLocator.getInstance().getService(PickleService.class).serialize(getLoginResultSerializePath(), loginResult);
        }

        /**
         * Always replaces the memory reference and rewrites the current cache file, even for the
         * same instance.
         */
        void save(T loginResult) {
            IKLog.i(UserSDK.TAG, "[方法名称]:save");
            if ((loginResult != null) && (mModel != null)) {
                IKLog.i(UserSDK.TAG, "[save mModel uid]:%s [newModel uid]:%s", mModel.uid, loginResult.uid);
            }
            mModel = loginResult;
            IKLog.i(UserSDK.TAG, "save end");
            ServiceLocator.getInstance().getService(PickleService.class).serialize(getLoginResultSerializePath(), loginResult);
        }

        /**
         * Removes both the current and the old file, so the fallback in get cannot bring back a
         * logged-out user.
         */
        void clear() {
            IKLog.i(UserSDK.TAG, "[方法名称]:clear");
            if (mModel != null) {
                IKLog.i(UserSDK.TAG, "[clear mModel uid]:%s", mModel.uid);
            }
            mModel = null;
            ServiceLocator.getInstance().getService(PickleService.class).clear(getLoginResultSerializePath());
            ServiceLocator.getInstance().getService(PickleService.class).clear(getOldLoginResultSerializePath());
        }
    }
}
