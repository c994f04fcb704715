/*
 * Keeps the signed-in user's model in one shared manager, backed by an in-memory field and a file
 * written through PickleService. It notifies registered UserStateListener observers before and
 * after login and logout. Login state is derived from the cached model: a user is logged in when
 * the model exists, its uid differs from the manager's uid field and its sid is non-empty.
 * setModel, saveModel, setSid and importModel write the cache directly. The fetch and profile
 * methods send a request through LoginNetManager and write back only if the same user is still
 * signed in; their callbacks may run after the monitor is released, so they re-check the uid.
 */
package app.user.manager;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.user.api.BindInfo;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.entities.BaseModel;
import com.obronix.common.user.manager.LoginNetManager;

import app.startup.ServiceLocator;
import app.user.UserContext;
import app.user.callback.UserStateListener;
import app.cache.PickleCache;
import app.user.model.UserExtraModel;
import app.user.model.UserModelJson;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * One manager serves one model class: getInstance builds it from the class given on the first call
 * and returns that same instance to every later caller, whatever class they pass.
 */
public class UserManager<T extends NvwaUserModel> {

    /** 登录、登出状态回调 */
    public final static Action1<UserStateListener> beforeLoginAction = new Action1<UserStateListener>() {
        @Override
        public void call(UserStateListener userStateListener) {
            userStateListener.beforeLogin();
        }
    };

    public final static Action1<UserStateListener> afterLoginAction = new Action1<UserStateListener>() {
        @Override
        public void call(UserStateListener userStateListener) {
            userStateListener.afterLogin();
        }
    };

    public final static Action1<UserStateListener> beforeLogoutAction = new Action1<UserStateListener>() {
        @Override
        public void call(UserStateListener userStateListener) {
            userStateListener.beforeLogout();
        }
    };
    public final static Action1<UserStateListener> afterLogoutAction = new Action1<UserStateListener>() {
        @Override
        public void call(UserStateListener userStateListener) {
            userStateListener.afterLogout();
        }
    };

    public static UserManager instance;

    public Class<T> modelClass;
    /**
     * Starts at 0 and acts as the "nobody" value: getUid returns it while logged out, and a model
     * whose uid equals it never counts as logged in.
     */
    public long uid = 0;
    public final UserCache<T> cache = new UserCache<>();
    /**
     * LinkedHashSet keeps registration order for notifications and ignores a listener added twice.
     */
    public final Set<UserStateListener> observers = new LinkedHashSet<>();

    /**
     * Two-level store: the field answers reads once filled, and the file at getCacheFile() keeps
     * the model across restarts. writeModel and clear always act on both.
     */
    public static class UserCache<T extends NvwaUserModel> {
        /**
         * volatile so that a model written on one thread, such as a network callback or
         * importModel's io thread, is seen by readers that do not take the manager lock.
         */
        public volatile T model;

        /**
         * Recomputed on every call, so the path follows the current channel environment and
         * application info.
         */
        public static String getCacheDirectory() {
            int env = ServiceLocator.getInstance().getService(ChannelConfigService.class).getPackageEnv();

            // 测试包环境下目录名加 Test 后缀
            String appName =
                    (env == 2) ? UserContext.getContext().getApplicationInfo().name.concat("Test")
                            : UserContext.getContext().getApplicationInfo().name;
            return PickleCache.getCacheDir() + File.separator + appName + File.separator;
        }

        public static String getCacheFile() {
            return getCacheDirectory() + File.separator + "login" + File.separator + "loginresult.cache";
        }

        public T readModel(Class<T> clz) {
            // The file is read only while the field is null; once the field is set, later file
            // changes are not seen until clear() resets it.
            if (model == null) {
                try {
                    // Any deserialize failure is swallowed and leaves model null, so callers see
                    // "no user" and the next call tries the file again.
                    model = (T) ServiceLocator.getInstance().getService(PickleService.class).deserialize(getCacheFile(), clz);
                } catch (Exception ignored) {
                }
            }
            return model;
        }

        /**
         * Writes unconditionally, unlike updateModel, so it also persists changes made in place on
         * the instance that is already cached.
         */
        public void writeModel(T baseModel) {
            this.model = baseModel;
            ServiceLocator.getInstance().getService(PickleService.class).serialize(getCacheFile(), baseModel);
        }

        public void clear() {
            this.model = null;
            ServiceLocator.getInstance().getService(PickleService.class).clear(getCacheFile());
        }

        public void updateModel(T model) {
            // When the same instance is already cached, both the field write and the serialization
            // are skipped, so in-place edits to that instance are not saved here; writeModel saves
            // regardless.
            if (this.model != null && this.model == model) {
                return;
            }
            this.model = model;
            ServiceLocator.getInstance().getService(PickleService.class).serialize(getCacheFile(), model);
        }
    }

    public UserManager(Class<T> modelClass) {
        this.modelClass = modelClass;
    }

    /**
     * Static accessor returning the raw-typed cache; the network callbacks use it to reach the
     * enclosing manager's cache.
     */
    public static UserCache getCache(UserManager manager) {
        return manager.cache;
    }

    /**
     * Installs model as the logged-in user between beforeLogin and afterLogin notifications, or
     * returns false with no notification when isValidModel rejects it. The old cache is cleared
     * first only if a different user is signed in: with user 100 logged in, a model for 200 clears
     * the cache and then writes, while a new model for 100 simply replaces the old one.
     */
    public boolean setModel(T model) {
        // 合理性校验
        if (isValidModel(model)) {
            notifyObservers(beforeLoginAction);
            synchronized (this) {
                long currentUid = getUid();
                if (isOtherUid(currentUid)) {
                    if (model != null && model.uid != currentUid) {
                        clearModel();
                    }
                }
                this.cache.updateModel(model);
            }
            // model is non-null here because isValidModel passed; the uid and sid go to the
            // AtomManager builder after the lock is released.
            AtomManager.getInstance().getAtomBuilder().setUidSid(
                    String.valueOf(model.uid),
                    model.sid
            ).build();

            notifyObservers(afterLoginAction);

            return true;
        }
        return false;
    }

    /**
     * Same read as getModel, but under the monitor, so a first-time file load cannot interleave
     * with setModel or logout.
     */
    public T loadModel() {
        synchronized (this) {
            return this.cache.readModel(modelClass);
        }
    }

    /**
     * Returns "" rather than null when logged out; the model is checked again because another
     * thread may clear it between isLoggedIn and getModel.
     */
    public String getSid() {
        String sid = "";
        if (isLoggedIn()) {
            T model = getModel();
            if (model != null) {
                sid = model.sid;
            }
        }
        return sid;
    }

    /**
     * Returns the unionid of the first non-null binding whose plat is "phone", or "" when there is
     * no model, no bindings or no match.
     */
    public String getPhoneUnionId() {
        T model = getModel();
        if (model != null) {
            BindInfo[] bindInfo = model.bindInfo;
            if (bindInfo != null) {
                for (BindInfo aBindInfo : bindInfo) {
                    if (aBindInfo == null) {
                        continue;
                    }
                    if (TextUtils.equals(aBindInfo.plat, "phone")) {
                        return aBindInfo.unionid;
                    }
                }
            }
        }
        return "";
    }

    public long getUid() {
        synchronized (this) {
            // While logged out this returns the uid field, never the uid of a rejected cached
            // model: a cached model with uid 123 and an empty sid yields 0.
            if (!isLoggedIn()) return uid;
            T model = getModel();
            return model == null ? uid : model.uid;
        }
    }

    /**
     * 检测当前用户是否已登录
     *
     * @return true：已登录，false：未登录
     */
    public boolean isLoggedIn() {
        synchronized (this) {
            // Login is not stored as a flag; it is recomputed from the cached model on each call,
            // so clearing the cache ends it.
            return isValidModel(getModel());
        }
    }

    /**
     * 检测是否已经绑定手机号
     *
     * @return true：已绑定，false：未绑定
     */
    public boolean hasPhoneBinding() {
        T model = getModel();
        if (model != null) {
            BindInfo[] bindInfo = model.bindInfo;
            if (bindInfo != null) {
                for (BindInfo aBindInfo : bindInfo) {
                    // Null entries map to "" so they never match and never throw.
                    String plat = aBindInfo == null ? "" : aBindInfo.plat;
                    if (TextUtils.equals(plat, "phone")) return true;
                }
            }
        }
        return false;
    }

    /**
     * 检测是否绑定微信账号
     *
     * @return true：已绑定，false：未绑定
     */
    public boolean hasWeixinBinding() {
        T model = getModel();
        if (model != null) {
            BindInfo[] bindInfo = model.bindInfo;
            if (bindInfo != null) {
                for (BindInfo aBindInfo : bindInfo) {
                    String plat = aBindInfo == null ? "" : aBindInfo.plat;
                    if (TextUtils.equals(plat, "weixin")) return true;
                }
            }
        }
        return false;
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Does nothing, and notifies no one, when no valid user is cached.
        if (!isLoggedIn()) {
            return;
        }
        notifyObservers(beforeLogoutAction);
        synchronized (this) {
            long currentUid = getUid();
            clearModel();
        }
        notifyObservers(afterLogoutAction);
    }

    /**
     * Synchronized on the class so that concurrent first calls create only one manager; cls
     * matters only on that first call.
     */
    public static synchronized <T extends NvwaUserModel> UserManager<T> getInstance(Class<T> cls) {
        if (instance == null) {
            instance = new UserManager<> (cls);
        }
        return instance;
    }

    /**
     * Requests targetUid's profile on behalf of the current uid and merges the answer into the
     * cached model instead of replacing it. uidBefore is captured so that a response arriving
     * after a user switch can be detected.
     */
    public void fetchModel(long targetUid, final FetchUserModelListener fetchUserModelListener) {
        synchronized (this) {
            final long uidBefore = getUid();
            LoginNetManager.getUserProfile(getUid(), targetUid, modelClass).subscribe(new Action1<RspNvwaDefault<T>>() {
                @Override
                public void call(RspNvwaDefault<T> rnd) {
                    if (rnd.isSuccess) {
                        T m = cache.readModel(modelClass);
                        T result = rnd.getResultEntity();
                        // If the cache was cleared while the request was in flight, there is
                        // nothing to merge into and the listener gets error -10034.
                        if (m == null) {
                            fetchUserModelListener.onError(new NvwaError(-10034, "用户未登录"));
                            return;
                        }

                        if (result != null) {
                            // A user switch during the request ends here with no callback at all:
                            // neither onNewData nor onError fires.
                            if (getUid() != uidBefore) return;
                            // profile and audit are always overwritten, even with null, while
                            // bindInfo is kept when the response carries none.
                            m.profile = result.profile;
                            m.audit = result.audit;
                            if (result.bindInfo != null) {
                                m.bindInfo = result.bindInfo;
                            }
                        }
                        UserModelJson.mergeUserData(m, rnd.getRawResult());
                        cache.writeModel(m);

                        fetchUserModelListener.onNewData(m);
                    } else {
                        fetchUserModelListener.onError(new NvwaError(rnd.getErrorCode(), rnd.getErrorMessage()));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Transport failures are reported with code -1 and the throwable's message.
                    fetchUserModelListener.onError(new NvwaError(-1, throwable.getMessage()));
                }
            });
        }
    }

    /**
     * Writes straight through, with no validity or uid check and no observer notification.
     */
    public void persistModel(T baseModel) {
        cache.writeModel(baseModel);
    }

    /**
     * Takes no lock and relies on UserCache's volatile field; the first call may load the file.
     */
    public T getModel() {
        return cache.readModel(modelClass);
    }

    /**
     * Refuses to overwrite a logged-in user's data with a model for another uid and reports -1
     * instead. When nobody is logged in, any model is written. The listener may be null.
     */
    public void saveModel(T model, SaveUserModelListener listener) {
        synchronized (this) {
            long uidBefore = getUid();
            if (isLoggedIn() && uidBefore != model.uid) {
                if (listener != null) {
                    listener.onError(new NvwaError(-1, "非当前用户"));
                }
                return;
            }
            cache.writeModel(model);
            if (listener != null) listener.onSuccess();
        }
    }

    /**
     * Sends a partial profile json. The local model changes only if the same user is still logged
     * in, but the listener's onSuccess fires on any successful response.
     */
    public void updateUserProfile(String json, final UpdateUserProfileListener listener) {
        synchronized (this) {
            final long uidBefore = getUid();
            LoginNetManager.updatePartialProfile(json, modelClass)
                    .subscribe(new Action1<RspNvwaDefault<T>>() {
                        @Override
                        public void call(RspNvwaDefault<T> rsp) {
                            if (rsp.isSuccess) {
                                if (isLoggedIn() && uidBefore == getUid()) {
                                    final T newModel = getModel();
                                    if (rsp.getResultEntity() != null &&
                                            rsp.getResultEntity().profile != null) {
                                        // The profile is replaced only when the response carries
                                        // one; otherwise only the raw-result merge below applies.
                                        newModel.profile = rsp.getResultEntity().profile;
                                    }
                                    UserModelJson.mergeUserData(newModel, rsp.getRawResult());
                                    UserManager.getCache(UserManager.this).writeModel(newModel);
                                }
                                if (listener != null) {
                                    listener.onSuccess();
                                }
                            } else {
                                if (listener != null) {
                                    listener.onError(new NvwaError(rsp.getErrorCode(),rsp.getErrorMessage()));
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            if (listener != null) {
                                listener.onError(new NvwaError(-1, throwable.getMessage()));
                            }
                        }
                    });
        }
    }


    /**
     * Sends only model.profile. On success the whole passed model is cached if getUid() is
     * unchanged; this check compares uids only and does not call isLoggedIn.
     */
    public void uploadModel(final T model, final SaveUserModelListener listener) {
        synchronized (this) {
            final long uidBefore = getUid();
            LoginNetManager.updateProfile(model.profile).subscribe(new Action1<RspInkeDefault<BaseModel>>() {
                @Override
                public void call(RspInkeDefault<BaseModel> rid) {
                    Log.i("save model", "save model success");
                    if (rid.isSuccess) {
                        if (getUid() == uidBefore) {
                            getCache(UserManager.this).writeModel(model);
                        }
                        if (listener != null) listener.onSuccess();
                    } else {
                        if (listener != null) {
                            listener.onError(new NvwaError(rid.getErrorCode(), rid.getErrorMessage()));
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Log.i("save model", "save model fail");
                    if (listener != null) {
                        listener.onError(new NvwaError(-1, throwable.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * Empty sids and the logged-out state are ignored. Otherwise the cached model's sid is changed
     * in place, pushed to AtomManager together with the uid, and written to memory and file.
     */
    public void setSid(String sid) {
        if (TextUtils.isEmpty(sid)) return;
        if (isLoggedIn()) {
            T model = getModel();
            if (model == null) return;
            model.sid = sid;

            AtomManager.getInstance().getAtomBuilder().setUidSid(
                    String.valueOf(model.uid),
                    model.sid
            ).build();

            cache.writeModel(model);
        }
    }


    /**
     * On Schedulers.io() this parses json into modelClass, caches it with the raw json attached,
     * then uploads its "profile" object. The cache is written before the upload, so a failed
     * upload still leaves the imported model stored, and no observers are notified. The monitor
     * covers only building the chain, not running it.
     */
    public void importModel(final String json, final SaveUserModelListener listener) {
        synchronized (this) {
            Observable.just(json).subscribeOn(Schedulers.io()).filter(new Func1<String, Boolean>() {
                @Override
                public Boolean call(String string) {
                    // When json is empty or this manager's class is not UserExtraModel, the stream
                    // ends empty and the listener is never called.
                    return !TextUtils.isEmpty(string) && modelClass == UserExtraModel.class;
                }
            }).map(new Func1<String, JSONObject>() {
                @Override
                public JSONObject call(String string) {
                    T model = NwGson.get().fromJson(string, modelClass);

                    ((UserExtraModel) model).json = json;
                    cache.writeModel(model);

                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject profile = jsonObject.optJSONObject("profile");
                        return profile;
                    } catch (Exception e) {
                        // Parse errors here, like any other exception in the chain, reach the
                        // error handler below, which reports -1 and logs the message.
                        throw new IllegalArgumentException(e.getMessage());
                    }
                }
            }).observeOn(AndroidSchedulers.mainThread()).filter(new Func1<JSONObject, Boolean>() {
                @Override
                public Boolean call(JSONObject profile) {
                    // A json with no "profile" object counts as success and ends the chain here,
                    // so no upload is made.
                    if (profile == null) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                    return profile != null;
                }
            }).flatMap(new Func1<JSONObject, Observable<RspInkeDefault<BaseModel>>>() {
                @Override
                public Observable<RspInkeDefault<BaseModel>> call(JSONObject jsonObject) {
                    return LoginNetManager.postProfileJson(jsonObject.toString());
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RspInkeDefault<BaseModel>>() {
                @Override
                public void call(RspInkeDefault<BaseModel> rid) {
                    // With no listener the response is ignored.
                    if (listener == null) {
                        return;
                    }
                    if (rid.isSuccess) {
                        listener.onSuccess();
                    } else {
                        listener.onError(new NvwaError(rid.getErrorCode(), rid.errorMessage));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (listener != null) {
                        listener.onError(new NvwaError(-1, "内部异常"));
                    }
                    IKLog.e("NvwaUserSdk", throwable.getMessage());
                }
            });
        }
    }

    /**
     * On success, and only if the same user is still logged in, UserModelJson.setProfile applies
     * the request json locally; nothing from the response body is used.
     */
    public void updateUserProfileFromJson(String json, final UpdateUserProfileListener listener) {
        synchronized (this) {
            final long uidBefore = getUid();
            LoginNetManager.postProfileJson(json).subscribe(new Action1<RspInkeDefault<BaseModel>>() {
                @Override
                public void call(RspInkeDefault<BaseModel> rsp) {
                    if (rsp.isSuccess) {
                        if (isLoggedIn() && uidBefore == getUid()) {
                            final T newModel = getModel();
                            UserModelJson.setProfile(newModel, json);
                            UserManager.getCache(UserManager.this).writeModel(newModel);
                        }
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else {
                        if (listener != null) {
                            listener.onError(new NvwaError(rsp.getErrorCode(),rsp.getErrorMessage()));
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    if (listener != null) {
                        listener.onError(new NvwaError(-1, throwable.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * 清空数据
     */
    public void clearModel() {
        synchronized (this) {
            cache.clear();
        }
    }

    /**
     * Compares against the manager's uid field, not the current user's uid; with the default 0,
     * any non-zero uid counts as "other".
     */
    public boolean isOtherUid(long uid) {
        return uid != this.uid;
    }

    /**
     * With the uid field at 0: uid 0 gives false, uid 123 with sid "" gives false, and uid 123
     * with sid "abc" gives true.
     */
    public boolean isValidModel(T model) {
        return model != null && isOtherUid(model.uid) && !TextUtils.isEmpty(model.sid);
    }

    /**
     * The observer set is copied under the monitor and the listeners run outside it, in
     * registration order. This lets a listener register or unregister observers during a
     * notification without a ConcurrentModificationException and without blocking other threads.
     */
    public final void notifyObservers(Action1<UserStateListener> action) {
        List<UserStateListener> collection = null;
        synchronized (this) {
            collection = new ArrayList<>(this.observers);
        }
        for (UserStateListener listener : collection) {
            action.call(listener);
        }
    }
}
