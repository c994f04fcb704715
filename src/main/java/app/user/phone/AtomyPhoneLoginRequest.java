package app.user.phone;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.entities.BaseModel;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;

import app.user.UserCallback;
import app.user.manager.UserManager;
import app.user.model.UserModelJson;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 手机号账号：验证码登录、绑定、换绑、注销与会话校验（请求经 LoginNetManager）
 */
public class AtomyPhoneLoginRequest {
    public static final String TAG = "AtomyPhoneLoginRequest";

    public static final String CODE_SOURCE_PHONE_LOGIN = "code_source_phone_login";
    public static final String CODE_SOURCE_PHONE_BIND = "code_source_phone_bind";
    public static final String CODE_SOURCE_OLD_PHONE_REBIND = "code_source_old_phone_rebind";
    public static final String CODE_SOURCE_NEW_PHONE_REBIND = "code_source_new_phone_rebind";

    public static AtomyPhoneLoginRequest instance;

    /** 各类验证码请求的流水号，校验验证码时带上 */
    public final Map<String, String> requestIds = new HashMap<>();

    public static AtomyPhoneLoginRequest getInstance() {
        if (instance == null) {
            synchronized (AtomyPhoneLoginRequest.class) {
                if (instance == null) {
                    instance = new AtomyPhoneLoginRequest();
                }
            }
        }
        return instance;
    }

    public final boolean checkPhone(String phone, String region, UserCallback listener) {
        if (TextUtils.isEmpty(region)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            return false;
        }
        return true;
    }

    public final String getRequestId(String source) {
        String requestId = requestIds.get(source);
        return requestId == null ? "" : requestId;
    }

    /**
     * 发送验证码，成功时记下流水号
     */
    public final void sendCode(Observable<RspInkeDefault<PhoneCodeRespondModel>> request, final String source,
                               final UserCallback listener) {
        request.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RspInkeDefault<PhoneCodeRespondModel>>() {
            @Override
            public void call(RspInkeDefault<PhoneCodeRespondModel> rsp) {
                if (!rsp.isSuccess) {
                    listener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
                } else if (rsp.getResultEntity() == null) {
                    listener.onError(new NvwaError(-10001, "服务数据异常"));
                } else {
                    requestIds.put(source, rsp.getResultEntity().request_id);
                    listener.onSuccess();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                IKLog.e(TAG, "[" + source + "] " + throwable);
                listener.onError(new NvwaError(-10000, "内部异常"));
            }
        });
    }

    public void sendPhoneLoginCode(String phone, String region, PhoneLoginCodeListener listener) {
        if (checkPhone(phone, region, listener)) {
            sendCode(LoginNetManager.sendPhoneLoginCode(phone, region), CODE_SOURCE_PHONE_LOGIN, listener);
        }
    }

    public void sendPhoneBindCode(String phone, String region, PhoneBindCodeListener listener) {
        if (checkPhone(phone, region, listener)) {
            sendCode(LoginNetManager.sendPhoneBindCode(phone, region), CODE_SOURCE_PHONE_BIND, listener);
        }
    }

    public void sendOldPhoneRebindCode(String phone, String region, long uid, OldPhoneRebindCodeListener listener) {
        if (checkPhone(phone, region, listener)) {
            sendCode(LoginNetManager.sendOldPhoneRebindCode(region, phone, uid), CODE_SOURCE_OLD_PHONE_REBIND, listener);
        }
    }

    public void sendNewPhoneRebindCode(String phone, String region, long uid, int force, String seqId,
                                       NewPhoneRebindCodeListener listener) {
        if (checkPhone(phone, region, listener)) {
            sendCode(LoginNetManager.sendNewPhoneLoginCode(region, phone, uid, force, seqId),
                    CODE_SOURCE_NEW_PHONE_REBIND, listener);
        }
    }

    /**
     * 验证码登录：保存登录结果后按 uid 拉取完整的用户信息
     */
    public <T extends NvwaUserModel> void phoneLogin(String phone, String region, String code, final Class<T> clazz,
                                                     final PhoneLoginListener listener) {
        if (TextUtils.isEmpty(region)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            return;
        }
        LoginNetManager.phoneLogin(phone, code, getRequestId(CODE_SOURCE_PHONE_LOGIN), clazz)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RspNvwaDefault<T>>() {
                    @Override
                    public void call(RspNvwaDefault<T> rsp) {
                        if (!rsp.isSuccess) {
                            listener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
                            return;
                        }
                        T model = rsp.getResultEntity();
                        if (model == null) {
                            listener.onError(new NvwaError(-10001, "服务数据异常"));
                            return;
                        }
                        UserModelJson.setUserData(model, rsp.getRawResult());
                        final UserManager<T> manager = UserManager.getInstance(clazz);
                        manager.setModel(model);
                        manager.fetchModel(manager.getUid(), new FetchUserModelListener<T>() {
                            @Override
                            public void onNewData(T data) {
                                listener.onNewData(data);
                            }

                            @Override
                            public void onError(NvwaError e) {
                                listener.onError(e);
                                manager.clearModel();
                            }
                        });
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        IKLog.e(TAG, "[phoneLogin] " + throwable);
                        listener.onError(new NvwaError(-10000, "内部异常"));
                    }
                });
    }

    /**
     * 绑定、换绑成功后把新的绑定信息写入当前用户
     */
    public final <T extends NvwaUserModel> void updateBindInfo(Observable<RspNvwaDefault<PhoneBindInfoModel>> request,
                                                               final long uid, final Class<T> clazz,
                                                               final UserCallback listener) {
        request.observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RspNvwaDefault<PhoneBindInfoModel>>() {
            @Override
            public void call(RspNvwaDefault<PhoneBindInfoModel> rsp) {
                UserManager<T> manager = UserManager.getInstance(clazz);
                if (!manager.isLoggedIn() || uid != manager.getUid()) {
                    return;
                }
                if (!rsp.isSuccess) {
                    listener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
                } else if (rsp.getResultEntity() == null) {
                    listener.onError(new NvwaError(-10001, "服务数据异常"));
                } else {
                    T model = manager.getModel();
                    model.bindInfo = rsp.getResultEntity().bindInfo;
                    UserModelJson.mergeUserData(model, rsp.getRawResult());
                    manager.persistModel(model);
                    listener.onSuccess();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                IKLog.e(TAG, "[bind] " + throwable);
                listener.onError(new NvwaError(-10000, "内部异常"));
            }
        });
    }

    public <T extends NvwaUserModel> void bindPhone(String phone, String region, String code, long uid, Class<T> clazz,
                                                    PhoneBindListener listener) {
        if (checkPhone(phone, region, listener)) {
            updateBindInfo(LoginNetManager.phoneBind(phone, code, getRequestId(CODE_SOURCE_PHONE_BIND), uid), uid, clazz,
                    listener);
        }
    }

    public <T extends NvwaUserModel> void rebindNewPhone(String phone, String region, String code, long uid,
                                                         Class<T> clazz, NewPhoneRebindListener listener) {
        if (checkPhone(phone, region, listener)) {
            updateBindInfo(LoginNetManager.checkNewPhoneRebind(uid, code, getRequestId(CODE_SOURCE_NEW_PHONE_REBIND),
                    phone), uid, clazz, listener);
        }
    }

    public void rebindOldPhone(String phone, String region, String code, long uid,
                               final OldPhoneRebindListener listener) {
        if (TextUtils.isEmpty(region)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            return;
        }
        LoginNetManager.checkOldPhoneRebind(uid, code, getRequestId(CODE_SOURCE_OLD_PHONE_REBIND), phone)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RspInkeDefault<OldPhoneRebindRespondModel>>() {
                    @Override
                    public void call(RspInkeDefault<OldPhoneRebindRespondModel> rsp) {
                        if (!rsp.isSuccess) {
                            listener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
                        } else if (rsp.getResultEntity() == null || rsp.getResultEntity().data == null) {
                            listener.onError(new NvwaError(-10001, "服务数据异常"));
                        } else {
                            listener.onNewData(rsp.getResultEntity());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        IKLog.e(TAG, "[rebindOldPhone] " + throwable);
                        listener.onError(new NvwaError(-10000, "内部异常"));
                    }
                });
    }

    /**
     * 注销账号：成功后清除本地登录信息
     */
    public <T extends NvwaUserModel> void logoff(final Class<T> clazz, final LogoffListener listener) {
        LoginNetManager.logoff().observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RspInkeDefault<BaseModel>>() {
            @Override
            public void call(RspInkeDefault<BaseModel> rsp) {
                if (rsp.isSuccess) {
                    UserManager.getInstance(clazz).logout();
                    listener.onSuccess();
                } else {
                    listener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                IKLog.e(TAG, "[logoff] " + throwable);
                listener.onError(new NvwaError(-10000, "内部异常"));
            }
        });
    }

    /**
     * 会话校验：服务端返回的 sid 写回当前用户
     */
    public <T extends NvwaUserModel> void sessionCheck(String sid, final Class<T> clazz,
                                                       final SessionCheckListener listener) {
        LoginNetManager.checkSession(sid).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RspInkeDefault<SessionCheckRespondModel>>() {
                    @Override
                    public void call(RspInkeDefault<SessionCheckRespondModel> rsp) {
                        SessionCheckRespondModel model = rsp.getResultEntity();
                        if (!rsp.isSuccess) {
                            listener.onError(new NvwaError(rsp.getErrorCode(), rsp.getErrorMessage()));
                        } else if (model == null || model.data == null || TextUtils.isEmpty(model.data.sid)) {
                            listener.onError(new NvwaError(-10001, "服务数据异常"));
                        } else {
                            UserManager<T> manager = UserManager.getInstance(clazz);
                            if (manager.isLoggedIn()) {
                                UserModelJson.setSid(manager.getModel(), model.data.sid);
                            }
                            manager.setSid(model.data.sid);
                            listener.onNewData(model);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        IKLog.e(TAG, "[sessionCheck] " + throwable);
                        listener.onError(new NvwaError(-10000, "内部异常"));
                    }
                });
    }

    /**
     * 当前用户的绑定信息（取自本地的用户信息）
     */
    public void checkBindInfo(Callback<PhoneBindInfoModel, String> callback) {
        NvwaUserModel model = UserManager.instance == null ? null : UserManager.instance.getModel();
        if (model == null) {
            callback.onFailure("未登录", -1, null);
            return;
        }
        PhoneBindInfoModel bindInfoModel = new PhoneBindInfoModel();
        bindInfoModel.bindInfo = model.bindInfo;
        callback.onSuccess("", bindInfoModel);
    }
}
