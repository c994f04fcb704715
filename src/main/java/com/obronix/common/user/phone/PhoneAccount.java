/*
 * Runs the phone-number account flows: requesting SMS codes, logging in by code or password,
 * binding and rebinding a phone, checking an account, verifying a code, setting a password,
 * logging off and checking the session. Each public method validates its inputs, passes the area
 * code through filterAreaCode, builds the phone string with encryptPhone and calls a
 * LoginNetManager observable. Code requests store the server's request_id in a shared map keyed by
 * purpose, and the matching submit call later reads that id back. Failed responses go to the risk
 * parser, which either re-runs the same request with the verification data it returns or reports
 * an error. Logins end in loadProfileAfterLogin, which records the session and fetches the
 * profile.
 */
package com.obronix.common.user.phone;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.AccountCheckRespondModel;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.Callback;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.PhoneBindInfoModel;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.api.login.PhoneBindListener;
import com.obronix.common.user.api.login.PhoneCheckListener;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.api.login.PhoneLoginListener;
import com.obronix.common.user.api.login.PhonePwdListener;
import com.obronix.common.user.api.login.PhoneVerifierListener;
import com.obronix.common.user.email.EmailCodeRespondModel;
import com.obronix.common.user.email.EmailTokenRespondModel;
import com.obronix.common.user.entities.CodeCheckInfo;
import com.obronix.common.user.entities.RiskCheckInfo;
import com.obronix.common.user.flutter.FlutterUserDataUtils;
import com.obronix.common.user.manager.AccountInfoManager;
import com.obronix.common.user.manager.LoginNetManager;
import com.obronix.common.user.manager.UserStatusDispatcher;
import com.obronix.common.user.phone.bean.PhoneCodeRespondModel;
import com.obronix.common.user.risk.CodeVerificationEntity;
import com.obronix.common.user.risk.ErrorDataEntity;
import com.obronix.common.user.risk.ParserRiskErrorData;
import com.obronix.common.user.risk.RiskResultEntity;
import com.obronix.common.user.risk.RiskVerificationCallback;
import com.obronix.common.user.trackData.UserSdkChecksessionTrackData;
import com.obronix.common.user.trackData.UserSdkLoginGetPhoneCodeTrackData;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;
import com.obronix.common.user.trackData.UserSdkLogoffTrackData;
import com.obronix.common.user.util.EncryptUitls;
import com.obronix.common.user.util.LocationUtils;
import com.obronix.common.user.util.RiskUtils;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * Process-wide singleton obtained through getInstance. The type parameter is only a compile-time
 * tag here: callers pass the concrete model Class on each call, and that Class selects which
 * AccountInfoManager instance receives the login result.
 */
public class PhoneAccount<T extends NvwaUserModel> extends BaseLoginExec {
    /**
     * Map key for the account token. Both loadProfileAfterLogin and verifierPhoneCodeWithPhone
     * write it, and setPasswordWithPhone reads it, so whichever of those writes last decides the
     * token that the password change sends.
     */
    public static final String PHONE_ACCOUNT_TOKEN = "phone_account_token";

    /**
     * Each of these keys names one code purpose. A code request writes its request_id under its
     * key, and the matching submit call reads it back, so codes requested for different purposes
     * do not overwrite one another.
     */
    private static final String CODE_SOURCE_PHONE_LOGIN = "code_source_phone_login";
    private static final String CODE_SOURCE_PHONE_BIND = "code_source_phone_bind";
    private static final String CODE_SOURCE_OLD_PHONE_REBIND = "code_source_old_phone_rebind";
    private static final String CODE_SOURCE_NEW_PHONE_REBIND = "code_source_new_phone_rebind";
    /**
     * Unlike the other purpose keys, this one is public. It is written by
     * getVerifyCodeWithPassword and read by verifierPhoneCodeWithPhone.
     */
    public static final String CODE_SOURCE_PHONE_VERIFY = "code_source_phone_verify";
    /**
     * Holds request ids per code purpose plus the account token under PHONE_ACCOUNT_TOKEN. Values
     * are replaced on every new success for the same key, so only the most recent code request of
     * each purpose can be verified.
     */
    private Map<String, String> mRequestIds = new HashMap<>();
    /**
     * Carries the request id and request token that loginByPasswordWithPhone attaches when a code
     * is supplied. Code 645 fills both fields, and getLoginCodeWithPhone also overwrites requestId
     * on success. release does not reset this object.
     */
    private CodeVerificationEntity mCodeVerificationEntity = new CodeVerificationEntity();

    /**
     * Lazily created on the first getInstance call. All account state in this class hangs off this
     * one object.
     */
    private static PhoneAccount instance;

    private PhoneAccount() {
    }

    /**
     * Double-checked creation: the outer null test skips the lock once the instance exists, and
     * the inner test stops two threads that both passed the outer test from each creating an
     * instance.
     */
    public static PhoneAccount getInstance() {
        if (instance == null) {
            synchronized (PhoneAccount.class) {
                if (instance == null) {
                    instance = new PhoneAccount();
                }
            }
        }
        return instance;
    }

    /**
     * 登录短信验证码获取接口
     *
     * @param areaCode
     * @param onlyPhoneNum
     * @param listener
     */
    public void getPhoneLoginCode(String areaCode, String onlyPhoneNum, PhoneLoginCodeListener listener) {
        IKLog.i(UserSDK.TAG, "[getPhoneLoginCode] start, areaCode = " + areaCode + ", onlyPhoneNum = " + onlyPhoneNum);
        // Area code is checked before the phone number, so input where both are empty reports only
        // the area-code error (-10031). The listener is called synchronously here, before any
        // network work starts.
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            return;
        }
        // The filtered area code is used twice: inside the phone string and as a separate request
        // field. Reassigning the parameter keeps those two values the same.
        areaCode = LocationUtils.filterAreaCode(areaCode);
        String phoneNumStr = EncryptUitls.encryptPhone(areaCode, onlyPhoneNum);
        // The first attempt carries no risk data. The box, tdToken and requestToken slots are only
        // filled on a retry driven by the risk parser.
        getLoginCodeWithPhone(phoneNumStr, areaCode, null, null, null, listener);
    }

    /**
     * Recursive worker: it calls itself again with risk-verification results until the server
     * accepts the request or the parser reports an error. phoneNumStr and areaCode are final so
     * the anonymous callbacks can capture them for those retries.
     */
    private void getLoginCodeWithPhone(final String phoneNumStr, final String areaCode, String box, String tdToken,
                                       String requestToken,
                                       final PhoneLoginCodeListener listener) {
        // Measured from the start of this attempt, so after a risk-driven retry the tracked
        // duration covers only the retried request, not the whole chain.
        final long startTime = System.currentTimeMillis();
        LoginNetManager.getPhoneLoginCode(phoneNumStr, areaCode, box, tdToken, requestToken)
                .doOnNext(new Action1<RxNetResponse<PhoneCodeRespondModel>>() {
                    @Override
                    public void call(RxNetResponse<PhoneCodeRespondModel> response) {
                        // Runs before observeOn, so failure handling, and any retry it starts,
                        // happens on the thread that emitted the response, not the main thread.
                        // With a null listener the failure gets no risk handling and is dropped by
                        // the filter below.
                        if (!response.isSuccess() && listener != null) {
                            ParserRiskErrorData.getInstance().parserErrorData(response,
                                    new RiskVerificationCallback() {
                                        @Override
                                        public void onSuccess(RiskResultEntity riskResultEntity) {
                                            // Retries with the same encrypted phone and area code
                                            // plus the three values from the verification result.
                                            // A new observable is built, and a new subscription
                                            // made, on each retry.
                                            getLoginCodeWithPhone(phoneNumStr, areaCode, riskResultEntity.box,
                                                    riskResultEntity.tdToken, riskResultEntity.requestToken, listener);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            // The risk parser could not resolve the failure, so
                                            // its code and message go to the caller unchanged
                                            // instead of a generic error.
                                            listener.onError(new NvwaError(errorCode, errorMessage));
                                            IKLog.e(UserSDK.TAG,
                                                    "[getPhoneLoginCode] netError, errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                                        }

                                    });
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<PhoneCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<PhoneCodeRespondModel> rsp) {
                        // Every response, successful or not, produces one tracking event. For
                        // example, a failure with code 640 after 350 ms sends duration "350" and
                        // err_code "640" before the filter drops it.
                        UserSdkLoginGetPhoneCodeTrackData data = new UserSdkLoginGetPhoneCodeTrackData();
                        data.duration = (System.currentTimeMillis() - startTime) + "";
                        data.err_code = rsp.getCode() + "";
                        data.err_msg = rsp.getErrorMessage();
                        if (rsp.getRspMeta() != null) {
                            data.trace_id = rsp.getRspMeta().traceId;
                        }
                        Trackers.getInstance().sendTrackData(data);
                        // Only successes continue to the subscriber. Failures have already been
                        // handed to the risk parser in doOnNext, so they must not reach the
                        // success path as well.
                        return rsp.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<PhoneCodeRespondModel>>() {
                               @Override
                               public void call(RxNetResponse<PhoneCodeRespondModel> response) {
                                   // A success without a body is reported as -10001, so the
                                   // listener is never told the code was sent unless a request_id
                                   // container came back.
                                   if (response.getData() == null) {
                                       if (listener != null) {
                                           listener.onError(new NvwaError(-10001, "服务数据异常"));
                                       }
                                       IKLog.e(UserSDK.TAG,
                                               "[getLoginCodeWithPhone] failed, errorCode = -10001, errorMessage = 服务数据异常");

                                   } else {
                                       String requestId = response.getData().request_id;
                                       // The stored id is the one phoneLogin later sends with the
                                       // entered code. A second code request replaces it, so only
                                       // the newest SMS can be submitted.
                                       mRequestIds.put(CODE_SOURCE_PHONE_LOGIN, requestId);
                                       // The same id is also kept for the password-login path,
                                       // which attaches it when loginByPasswordWithPhone receives
                                       // a code.
                                       mCodeVerificationEntity.requestId = requestId;
                                       if (listener != null) {
                                           listener.onSuccess();
                                       }
                                       IKLog.i(UserSDK.TAG,
                                               "[getPhoneLoginCode] success");
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                // Covers exceptions thrown anywhere in the chain, including inside
                                // the callbacks above, and reports them all as the generic -10000.
                                listener.onError(new NvwaError(-10000, "内部异常"));
                                IKLog.e(UserSDK.TAG,
                                        "[getPhoneLoginCode] throwable Msg:" + throwable.toString());

                            }
                        });

    }

    /**
     * 手机绑定获取验证码短信
     *
     * @param areaCode
     * @param onlyPhoneNum
     */
    public void getPhoneBindCode(String areaCode, String onlyPhoneNum, PhoneBindCodeListener listener) {
        IKLog.i(UserSDK.TAG, "[getPhoneBindCode] start, areaCode = " + areaCode + ", onlyPhoneNum = " + onlyPhoneNum);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[getPhoneBindCode] areaCode = null");
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[getPhoneBindCode] onlyPhoneNum = null");
            return;
        }
        areaCode = LocationUtils.filterAreaCode(areaCode);
        String newPhoneStr = EncryptUitls.encryptPhone(areaCode, onlyPhoneNum);
        // Same preparation as the login-code request, but the result lands under the bind key, so
        // a pending login code is left intact.
        getPhoneBindCode(newPhoneStr, areaCode, null, null, null, listener);
    }

    /**
     * Recursive worker for bind codes. Unlike the login-code worker it sends no tracking event,
     * and its filter only separates success from failure.
     */
    private void getPhoneBindCode(final String newPhoneStr, final String areaCode, String box, String tdToken,
                                  String requestToken,
                                  final PhoneBindCodeListener listener) {
        LoginNetManager.getPhoneBindCode(newPhoneStr, areaCode, box, tdToken, requestToken)
                .doOnNext(new Action1<RxNetResponse<PhoneCodeRespondModel>>() {
                    @Override
                    public void call(RxNetResponse<PhoneCodeRespondModel> response) {
                        if (!response.isSuccess() && listener != null) {
                            ParserRiskErrorData.getInstance().parserErrorData(response,
                                    new RiskVerificationCallback() {
                                        @Override
                                        public void onSuccess(RiskResultEntity riskResultEntity) {
                                            // Retry keeps the original phone and area code and
                                            // adds the risk fields, just as in the login-code
                                            // worker.
                                            getPhoneBindCode(newPhoneStr, areaCode, riskResultEntity.box,
                                                    riskResultEntity.tdToken, riskResultEntity.requestToken, listener);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            listener.onError(new NvwaError(errorCode, errorMessage));
                                            IKLog.e(UserSDK.TAG,
                                                    "[getPhoneBindCode] netError, errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                                        }

                                    });
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<PhoneCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<PhoneCodeRespondModel> rsp) {
                        return rsp.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<PhoneCodeRespondModel>>() {
                               @Override
                               public void call(RxNetResponse<PhoneCodeRespondModel> response) {
                                   if (response.getData() == null) {
                                       if (listener != null) {
                                           listener.onError(new NvwaError(-10001, "服务数据异常"));
                                       }
                                       IKLog.e(UserSDK.TAG,
                                               "[getPhoneBindCode] failed, errorCode = -10001, errorMessage = 服务数据异常");

                                   } else {
                                       String requestId = response.getData().request_id;
                                       // Read back by phoneBind. Nothing else reads this key, so a
                                       // bind code cannot be used for login or rebinding.
                                       mRequestIds.put(CODE_SOURCE_PHONE_BIND, requestId);
                                       if (listener != null) {
                                           listener.onSuccess();
                                       }
                                       IKLog.i(UserSDK.TAG,
                                               "[getPhoneBindCode] success");
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                listener.onError(new NvwaError(-10000, "内部异常"));
                                IKLog.e(UserSDK.TAG,
                                        "[getPhoneBindCode] throwable Msg: " + throwable.toString());

                            }
                        });
    }

    /**
     * 老手机获取换绑验证码
     *
     * @param areaCode
     * @param onlyPhoneNum
     */
    public void getOldPhoneReBindCode(String areaCode, String onlyPhoneNum, long uid,
                                      OldPhoneRebindCodeListener listener) {
        IKLog.i(UserSDK.TAG, "[getOldPhoneReBindCode] start, areaCode = " + areaCode + ", onlyPhoneNum = " + onlyPhoneNum);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[getOldPhoneReBindCode] areaCode = null");
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[getOldPhoneReBindCode] onlyPhoneNum = null");
            return;
        }
        areaCode = LocationUtils.filterAreaCode(areaCode);
        String newPhoneStr = EncryptUitls.encryptPhone(areaCode, onlyPhoneNum);
        // The private overload takes uid first and areaCode before the phone string. This order
        // differs from the public method, so arguments must be matched by position when editing
        // either one.
        getOldPhoneReBindCode(uid, areaCode, newPhoneStr, null, null, null, listener);
    }

    private void getOldPhoneReBindCode(final long uid, final String areaCode, final String newPhoneStr, String box,
                                       String tdToken, String requestToken,
                                       final OldPhoneRebindCodeListener listener) {
        // LoginNetManager expects area code, phone, then uid. The worker reorders its own
        // parameters into this sequence on every attempt, including retries.
        LoginNetManager.getOldPhoneReBindCode(areaCode, newPhoneStr, uid, box, tdToken, requestToken)
                .doOnNext(new Action1<RxNetResponse<PhoneCodeRespondModel>>() {
                    @Override
                    public void call(RxNetResponse<PhoneCodeRespondModel> response) {
                        if (!response.isSuccess() && listener != null) {
                            ParserRiskErrorData.getInstance().parserErrorData(response,
                                    new RiskVerificationCallback() {
                                        @Override
                                        public void onSuccess(RiskResultEntity riskResultEntity) {
                                            getOldPhoneReBindCode(uid, areaCode, newPhoneStr, riskResultEntity.box,
                                                    riskResultEntity.tdToken, riskResultEntity.requestToken, listener);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            listener.onError(new NvwaError(errorCode, errorMessage));
                                            IKLog.e(UserSDK.TAG,
                                                    "[getOldPhoneReBindCode] netError, errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                                        }

                                    });
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<PhoneCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<PhoneCodeRespondModel> rsp) {
                        return rsp.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<PhoneCodeRespondModel>>() {
                               @Override
                               public void call(RxNetResponse<PhoneCodeRespondModel> response) {
                                   if (response.getData() == null) {
                                       if (listener != null) {
                                           listener.onError(new NvwaError(-10001, "服务数据异常"));
                                       }
                                       IKLog.e(UserSDK.TAG,
                                               "[getOldPhoneReBindCode] failed, errorCode = -10001, errorMessage = 服务数据异常");
                                   } else {
                                       String requestId = response.getData().request_id;
                                       // Read back by phoneReBindOldCheck, which sends it with the
                                       // code the user received on the currently bound phone.
                                       mRequestIds.put(CODE_SOURCE_OLD_PHONE_REBIND, requestId);
                                       if (listener != null) {
                                           listener.onSuccess();
                                       }
                                       IKLog.i(UserSDK.TAG,
                                               "[getOldPhoneReBindCode] success");
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                listener.onError(new NvwaError(-10000, "内部异常"));
                                IKLog.e(UserSDK.TAG,
                                        "[getOldPhoneReBindCode] throwable Msg:" + throwable.toString());
                            }
                        });
    }

    /**
     * 新手机获取换绑验证码
     *
     * @param areaCode
     * @param onlyPhoneNum
     * @param uid
     * @param force
     * @param tempToken
     */
    public void getNewPhoneReBindCode(String areaCode, String onlyPhoneNum, long uid, int force, String tempToken,
                                      NewPhoneRebindCodeListener listener) {
        IKLog.i(UserSDK.TAG, "[getNewPhoneReBindCode] start, areaCode = " + areaCode + ", onlyPhoneNum = " + onlyPhoneNum);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[getNewPhoneReBindCode] areaCode = null");
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[getNewPhoneReBindCode] onlyPhoneNum = null");
            return;
        }
        areaCode = LocationUtils.filterAreaCode(areaCode);
        String newPhoneStr = EncryptUitls.encryptPhone(areaCode, onlyPhoneNum);
        // force and tempToken are passed through unchanged and are captured for retries, so a
        // risk-driven retry repeats the same force flag and temporary token.
        getNewPhoneReBindCode(areaCode, newPhoneStr, uid, force, tempToken, null, null, null, listener);
    }

    private void getNewPhoneReBindCode(final String areaCode, final String newPhoneStr, final long uid,
                                       final int force, final String tempToken, String box, String tdToken,
                                       String requestToken,
                                       final NewPhoneRebindCodeListener listener) {
        LoginNetManager.getNewPhoneReBindCode(areaCode, newPhoneStr, uid, force, tempToken, box, tdToken, requestToken)
                .doOnNext(new Action1<RxNetResponse<PhoneCodeRespondModel>>() {
                    @Override
                    public void call(RxNetResponse<PhoneCodeRespondModel> response) {
                        if (!response.isSuccess() && listener != null) {
                            ParserRiskErrorData.getInstance().parserErrorData(response,
                                    new RiskVerificationCallback() {
                                        @Override
                                        public void onSuccess(RiskResultEntity riskResultEntity) {
                                            // Only the three risk fields change between attempts.
                                            // The uid, force and tempToken from the first call are
                                            // reused as captured.
                                            getNewPhoneReBindCode(areaCode, newPhoneStr, uid, force, tempToken,
                                                    riskResultEntity.box, riskResultEntity.tdToken,
                                                    riskResultEntity.requestToken, listener);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            listener.onError(new NvwaError(errorCode, errorMessage));
                                            IKLog.e(UserSDK.TAG,
                                                    "[getNewPhoneReBindCode] netError, errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                                        }

                                    });
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<PhoneCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<PhoneCodeRespondModel> rsp) {
                        return rsp.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<PhoneCodeRespondModel>>() {
                               @Override
                               public void call(RxNetResponse<PhoneCodeRespondModel> response) {
                                   if (response.getData() == null) {
                                       if (listener != null) {
                                           listener.onError(new NvwaError(-10001, "服务数据异常"));
                                       }
                                       IKLog.e(UserSDK.TAG,
                                               "[getNewPhoneReBindCode] failed, errorCode = -10001, errorMessage = 服务数据异常");
                                   } else {
                                       String requestId = response.getData().request_id;
                                       // Read back by phoneReBindNewCheck. It is kept apart from
                                       // the old-phone key, so a rebind can hold both codes at
                                       // once without either overwriting the other.
                                       mRequestIds.put(CODE_SOURCE_NEW_PHONE_REBIND, requestId);
                                       if (listener != null) {
                                           listener.onSuccess();
                                       }
                                       IKLog.i(UserSDK.TAG,
                                               "[getNewPhoneReBindCode] success");
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                listener.onError(new NvwaError(-10000, "内部异常"));
                                IKLog.e(UserSDK.TAG,
                                        "[getNewPhoneReBindCode] throwable Msg: " + throwable.toString());
                            }
                        });
    }

    /**
     * 手机 验证码 登录接口
     *
     * @param areaCode
     * @param onlyPhoneNum
     * @param code
     * @param tClass
     */
    public void phoneLogin(String areaCode, String onlyPhoneNum, String code, final Class<T> tClass, final PhoneLoginListener listener) {
        IKLog.i(UserSDK.TAG,
                "[phoneLogin] start, areaCode = " + areaCode + ", onlyPhoneNum = " + onlyPhoneNum + ", code = " + code);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            return;
        }
        // The dispatcher is told a login is starting only after validation passes, so empty input
        // never triggers it. The matching afterLogin comes from loadProfileAfterLogin and only on
        // full success.
        UserStatusDispatcher.getInstance().beforeLogin();
        areaCode = LocationUtils.filterAreaCode(areaCode);
        String phoneNumStr = EncryptUitls.encryptPhone(areaCode, onlyPhoneNum);
        // The first attempt has no request token. The request id is not passed in but looked up
        // inside the worker, so a retry uses the id current at that moment.
        loginByPhoneCode(code, phoneNumStr, null, tClass, listener);
    }

    /**
     * @param code
     * @param phoneNumStr
     * @param requestToken
     * @param tClass
     */
    private void loginByPhoneCode(final String code, final String phoneNumStr, String requestToken, final Class<T> tClass, final PhoneLoginListener listener) {
        final long startTime = System.currentTimeMillis();
        // If no login code was requested in this process, or release cleared the map, the lookup
        // yields an empty string and the server receives an empty request id.
        LoginNetManager.phoneLogin(phoneNumStr, code, getCodeRequestId(CODE_SOURCE_PHONE_LOGIN), requestToken, tClass)
                .doOnNext(new Action1<RxNetResponse<T>>() {
                    @Override
                    public void call(RxNetResponse<T> response) {
                        if (!response.isSuccess() && listener != null) {
                            ParserRiskErrorData.getInstance().parserErrorData(response,
                                    new RiskVerificationCallback() {
                                        @Override
                                        public void onSuccess(RiskResultEntity riskResultEntity) {
                                            // Unlike the code-request retries, only the request
                                            // token is carried forward; box and tdToken from the
                                            // verification result are not sent with a login retry.
                                            loginByPhoneCode(code, phoneNumStr, riskResultEntity.requestToken, tClass, listener);
                                        }

                                        @Override
                                        public void onError(int errorCode, String errorMessage) {
                                            listener.onError(new NvwaError(errorCode, errorMessage));
                                            // The listener gets the parser's own code and message,
                                            // and the error log records that the risk check could
                                            // not be passed.
                                            IKLog.e(UserSDK.TAG, "[phoneLogin] 风控洗白失败, errorCode = " + errorCode + ", errorMessage = " + errorMessage);
                                        }

                                    });
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<T> rsp) {
                        UserSdkLoginTrackData data = new UserSdkLoginTrackData();
                        // Tracking type for SMS-code login; password login tags its events "12".
                        // Both share UserSdkLoginTrackData, so the type string is what separates
                        // them.
                        data.login_type = "1";
                        data.duration = (System.currentTimeMillis() - startTime) + "";
                        data.err_code = rsp.getCode() + "";
                        data.err_msg = rsp.getErrorMessage();
                        if (rsp.getRspMeta() != null) {
                            data.trace_id = rsp.getRspMeta().traceId;
                        }
                        Trackers.getInstance().sendTrackData(data);
                        return rsp.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<T>>() {
                               @Override
                               public void call(RxNetResponse<T> response) {
                                   if (response.getData() == null) {
                                       if (listener != null) {
                                           listener.onError(new NvwaError(-10001, "服务数据异常"));
                                       }
                                       IKLog.e(UserSDK.TAG,
                                               "[phoneLogin] failed, errorCode = -10001, errorMessage = 服务数据异常");
                                   } else {
                                       T data = response.getData();
                                       // The raw response string is passed along with the parsed
                                       // model so the login data can also be handed on in its
                                       // original form.
                                       loadProfileAfterLogin(data, response.getOriginStr(), tClass, listener);
                                       IKLog.i(UserSDK.TAG,
                                               "[phoneLogin] success");
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                listener.onError(new NvwaError(-10000, "内部异常"));
                                IKLog.e(UserSDK.TAG,
                                        "[phoneLogin] throwable Msg:" + throwable.toString());
                            }
                        });

    }

    /**
     * 登录成功后保存登录结果并拉取用户资料
     *
     * @param model
     * @param originStr
     * @param tClass
     * @param listener
     */
    private void loadProfileAfterLogin(T model, String originStr, Class<T> tClass, PhoneLoginListener listener) {
        IKLog.i(UserSDK.TAG, "[方法名称]:loadProfileAfterLogin");
        // The raw login data is handed on first, so it is in place before the session is recorded
        // and any profile callbacks fire.
        FlutterUserDataUtils.mayHandleOriginData(model, originStr);
        // Storing the login token under PHONE_ACCOUNT_TOKEN means a later setPasswordWithPhone can
        // authenticate with it even without a separate code verification.
        mRequestIds.put(PHONE_ACCOUNT_TOKEN, model.token);
        // The login result must be recorded before fetchLoginResult, because the uid passed on the
        // next line is read back from this same manager.
        AccountInfoManager.getInstance(tClass).onLogin(model);
        // The listener hears about success only after the profile fetch completes, not when the
        // login call itself succeeds. A login whose profile fetch fails is therefore reported as
        // an error.
        AccountInfoManager.getInstance(tClass).fetchLoginResult(AccountInfoManager.getInstance(tClass).getUid(), new FetchUserModelListener<T>() {
            @Override
            public void onNewData(T model) {
                if (listener != null) {
                    listener.onNewData(model);
                }
                // afterLogin pairs with the beforeLogin call made by phoneLogin and
                // loginByPasswordWithPhone, and runs only on this success path.
                UserStatusDispatcher.getInstance().afterLogin();
            }

            @Override
            public void onError(NvwaError e) {
                if (listener != null) {
                    listener.onError(new NvwaError(e.errorCode, e.errorMessage));
                }
                // A failed profile fetch undoes the login recorded by onLogin, so the app is not
                // left logged in without a profile. afterLogin is not called in this case.
                AccountInfoManager.getInstance(tClass).clearUserDataAndAtom();
            }
        });
    }


    /**
     * 手机号绑定
     *
     * @param areaCode
     * @param onlyPhoneNum
     * @param code
     * @param uid
     * @param tClass
     * @param listener
     */
    public void phoneBind(String areaCode, String onlyPhoneNum, String code, final long uid,
                          final Class<T> tClass, PhoneBindListener listener) {
        IKLog.i(UserSDK.TAG, "[phoneBind] start, areaCode = " + areaCode + ", onlyPhoneNum = " + onlyPhoneNum);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneBind] areaCode = null");
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneBind] onlyPhoneNum = null");
            return;
        }
        areaCode = LocationUtils.filterAreaCode(areaCode);
        String phoneNumStr = EncryptUitls.encryptPhone(areaCode, onlyPhoneNum);
        // Copied to a final local so the anonymous subscriber can capture it. Calls on it inside
        // the callbacks are guarded for null.
        final PhoneBindListener finalListener = listener;
        // This chain has no observeOn and no risk handling: callbacks run on the emitting thread,
        // and a risk failure is reported to the listener like any other error.
        LoginNetManager.phoneBind(phoneNumStr, code, getCodeRequestId(CODE_SOURCE_PHONE_BIND), uid)
                .subscribe(new Action1<RxNetResponse<PhoneBindInfoModel>>() {
                    @Override
                    public void call(RxNetResponse<PhoneBindInfoModel> response) {
                        // Drops the response, with no listener call, if the user logged out or a
                        // different uid logged in while the request was in flight, so bind data is
                        // never written into another account's cached model.
                        if (!AccountInfoManager.getInstance(tClass).isLogin() || uid != AccountInfoManager.getInstance(tClass).getUid()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            PhoneBindInfoModel phoneBindInfoModel = response.getData();
                            if (phoneBindInfoModel != null) {
                                // Updates the cached login model in place: its bindInfo is
                                // replaced, the same info is pushed through FlutterUserDataUtils,
                                // and the model is saved locally. The server is not asked for the
                                // full profile again.
                                T loginModel = AccountInfoManager.getInstance(tClass).getLoginResult();
                                loginModel.bindInfo = phoneBindInfoModel.bindInfo;
                                FlutterUserDataUtils.myUpdateBindInfo(loginModel, phoneBindInfoModel.bindInfo);
                                AccountInfoManager.getInstance(tClass).setLoginResultLocal(loginModel);
                                if (finalListener != null) {
                                    finalListener.onSuccess();
                                }
                                IKLog.i(UserSDK.TAG,
                                        "[phoneBind] success");
                            } else {
                                if (finalListener != null) {
                                    finalListener.onError(new NvwaError(-10001, "服务数据异常"));
                                }
                                IKLog.e(UserSDK.TAG,
                                        "[phoneBind] failed, errorCode = -10001, errorMessage = 服务数据异常");
                            }
                        } else {
                            // Server failures pass their own code and message through, while a
                            // success with no body becomes -10001.
                            if (finalListener != null) {
                                finalListener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG,
                                    "[phoneBind] failed, errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage());
                        }
                    }
                }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (finalListener != null) {
                                    finalListener.onError(new NvwaError(-10000, "内部异常"));
                                }
                                throwable.printStackTrace();
                                IKLog.e(UserSDK.TAG,
                                        "[phoneBind] throwable Msg:" + throwable.toString());
                            }
                        });
    }

    /**
     * 老手机换绑前请求。
     *
     * @param areaCode
     * @param onlyPhoneNum
     * @param code
     * @param uid
     * @param listener
     */
    public void phoneReBindOldCheck(String areaCode, String onlyPhoneNum, String code, final long uid,
                                    OldPhoneRebindListener listener) {
        IKLog.i(UserSDK.TAG,
                "[phoneReBindOldCheck] start, areaCode = " + areaCode + ", onlyPhoneNum = " + onlyPhoneNum);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneReBindOldCheck] areaCode = null");
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneReBindOldCheck] onlyPhoneNum = null");
            return;
        }
        areaCode = LocationUtils.filterAreaCode(areaCode);
        String phoneNumStr = EncryptUitls.encryptPhone(areaCode, onlyPhoneNum);
        final OldPhoneRebindListener finalListener = listener;
        // Sends the code the user received on the currently bound phone with the old-rebind
        // request id. The response is passed straight to the listener; no cached user data changes
        // at this step.
        LoginNetManager.phoneReBindOldCheck(uid, code, getCodeRequestId(CODE_SOURCE_OLD_PHONE_REBIND), phoneNumStr)
                .subscribe(new Action1<RxNetResponse<OldPhoneRebindRespondModel>>() {
                    @Override
                    public void call(RxNetResponse<OldPhoneRebindRespondModel> response) {
                        // Unlike phoneBind, this step does not check that the uid is still the
                        // logged-in user, because it changes no cached user data.
                        if (response.isSuccess()) {
                            if (response.getData() == null) {
                                if (finalListener != null) {
                                    finalListener.onError(new NvwaError(-10001, "服务数据异常"));
                                }
                                IKLog.e(UserSDK.TAG,
                                        "[phoneReBindOldCheck] failed, errorCode = -10001, errorMessage = 服务数据异常");
                            } else {
                                if (finalListener != null) {
                                    finalListener.onNewData(response.getData());
                                }
                                IKLog.i(UserSDK.TAG,
                                        "[phoneReBindOldCheck] success");
                            }
                        } else {
                            if (finalListener != null) {
                                finalListener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG,
                                    "[phoneReBindOldCheck] failed, errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage());
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (finalListener != null) {
                            finalListener.onError(new NvwaError(-10000, "内部异常"));
                        }
                        throwable.printStackTrace();
                        IKLog.e(UserSDK.TAG,
                                "[phoneReBindOldCheck] throwable Msg: " + throwable.toString());
                    }
                });
    }

    /**
     * 新手机换绑请求
     *
     * @param areaCode
     * @param onlyPhoneNum
     * @param code
     * @param uid
     * @param tClass
     * @param listener
     */
    public void phoneReBindNewCheck(String areaCode, String onlyPhoneNum, String code, final long uid,
                                    final Class<T> tClass, NewPhoneRebindListener listener) {
        IKLog.i(UserSDK.TAG,
                "[phoneReBindNewCheck] start, areaCode = " + areaCode + ", onlyPhoneNum = " + onlyPhoneNum);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneReBindNewCheck] areaCode = null");
            return;
        }
        if (TextUtils.isEmpty(onlyPhoneNum)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[phoneReBindNewCheck] onlyPhoneNum = null");
            return;
        }
        areaCode = LocationUtils.filterAreaCode(areaCode);
        String phoneNumStr = EncryptUitls.encryptPhone(areaCode, onlyPhoneNum);
        final NewPhoneRebindListener finalListener = listener;
        LoginNetManager.phoneReBindNewCheck(uid, code, getCodeRequestId(CODE_SOURCE_NEW_PHONE_REBIND), phoneNumStr)
                .subscribe(new Action1<RxNetResponse<PhoneBindInfoModel>>() {
                    @Override
                    public void call(RxNetResponse<PhoneBindInfoModel> response) {
                        // Same guard as in phoneBind: a response for a uid that is no longer
                        // logged in is ignored and the listener is not called.
                        if (!AccountInfoManager.getInstance(tClass).isLogin() || uid != AccountInfoManager.getInstance(tClass).getUid()) {
                            return;
                        }
                        if (response.isSuccess()) {
                            PhoneBindInfoModel phoneBindInfoModel = response.getData();
                            if (phoneBindInfoModel != null) {
                                // The new phone's bind info replaces the cached one in the same
                                // three steps as phoneBind: model field, FlutterUserDataUtils,
                                // then local save.
                                T loginModel = AccountInfoManager.getInstance(tClass).getLoginResult();
                                loginModel.bindInfo = phoneBindInfoModel.bindInfo;
                                FlutterUserDataUtils.myUpdateBindInfo(loginModel, phoneBindInfoModel.bindInfo);
                                AccountInfoManager.getInstance(tClass).setLoginResultLocal(loginModel);
                                if (finalListener != null) {
                                    finalListener.onSuccess();
                                }
                                IKLog.i(UserSDK.TAG,
                                        "[phoneReBindNewCheck] success");
                            } else {
                                if (finalListener != null) {
                                    finalListener.onError(new NvwaError(-10001, "服务数据异常"));
                                }
                                IKLog.e(UserSDK.TAG,
                                        "[phoneReBindNewCheck] failed, errorCode = -10001, errorMessage = 服务数据异常");
                            }
                        } else {
                            if (finalListener != null) {
                                finalListener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG,
                                    "[phoneReBindNewCheck] failed, errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage());
                        }
                    }
                }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (finalListener != null) {
                                    finalListener.onError(new NvwaError(-10000, "内部异常"));
                                }
                                throwable.printStackTrace();
                                IKLog.e(UserSDK.TAG,
                                        "[phoneReBindNewCheck] throwable Msg: " + throwable.toString());
                            }
                        });

    }

    /**
     * 账号注销
     *
     * @param tClass
     * @param listener
     */
    public void logoff(final Class<T> tClass, LogoffListener listener) {
        IKLog.i(UserSDK.TAG,
                "[logoff] start");
        final LogoffListener finalListener = listener;
        final long startTime = System.currentTimeMillis();
        // One tracking event is built per server response. Its err fields are only set on failure,
        // so a successful logoff is tracked with duration and trace id only.
        LoginNetManager.logoff()
                .subscribe(response -> {
                    UserSdkLogoffTrackData data = new UserSdkLogoffTrackData();
                    data.duration = (System.currentTimeMillis() - startTime) + "";
                    if (response.getRspMeta() != null) {
                        data.trace_id = response.getRspMeta().traceId;
                    }
                    if (response.isSuccess()) {
                        // Local user data is cleared only after the server confirms the logoff, so
                        // a failed request leaves the user logged in locally.
                        AccountInfoManager.getInstance(tClass).clearUserDataAndAtom();
                        if (finalListener != null) {
                            finalListener.onSuccess();
                        }
                        IKLog.i(UserSDK.TAG,
                                "[logoff] success");
                    } else {
                        if (finalListener != null) {
                            finalListener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                        }
                        IKLog.i(UserSDK.TAG,
                                "[logoff] netError, errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage());
                        data.err_code = response.getCode() + "";
                        data.err_msg = response.getErrorMessage();
                    }
                    // Sent for both success and server failure. The throwable branch below sends
                    // no tracking event.
                    Trackers.getInstance().sendTrackData(data);
                }, (Throwable throwable) -> {
                    if (finalListener != null) {
                        finalListener.onError(new NvwaError(-10000, "内部异常"));
                    }
                    throwable.printStackTrace();
                    IKLog.i(UserSDK.TAG,
                            "[logoff] throwable Msg: " + throwable.toString());
                });

    }

    /**
     * 会话校验
     *
     * @param tClass
     * @param listener
     */
    public void sessionCheck(final Class<T> tClass, SessionCheckListener listener) {
        IKLog.i(UserSDK.TAG,
                "[sessionCheck] start");
        final SessionCheckListener finalListener = listener;
        final long startTime = System.currentTimeMillis();
        // Asks the server whether the current session is still valid, stores the session id it
        // returns and, if the session is invalid, notifies the status dispatcher.
        LoginNetManager.sessionCheck()
                .subscribe((RxNetResponse<SessionCheckRespondModel> response) -> {
                    UserSdkChecksessionTrackData data = new UserSdkChecksessionTrackData();
                    data.duration = (System.currentTimeMillis() - startTime) + "";
                    if (response.getRspMeta() != null) {
                        data.trace_id = response.getRspMeta().traceId;
                    }
                    if (response.isSuccess()) {
                        SessionCheckRespondModel respondModel = response.getData();
                        // A success without a body, or with an empty sid, is treated as bad data
                        // and tracked with sid_valid "0". The stored session id is not touched in
                        // that case.
                        if (respondModel == null || TextUtils.isEmpty(respondModel.sid)) {
                            if (finalListener != null) {
                                finalListener.onError(new NvwaError(-10001, "服务数据异常"));
                            }
                            IKLog.e(UserSDK.TAG,
                                    "[sessionCheck] failed, errorCode = -10001, errorMessage = 服务数据异常");
                            data.err_code = "-10001";
                            data.err_msg = "服务数据异常";
                            data.sid_valid = "0";
                        } else {
                            String newSid = respondModel.sid;
                            // The returned sid replaces the stored one even when the server marks
                            // the session invalid. It is then pushed into the cached login result
                            // through FlutterUserDataUtils.
                            AccountInfoManager.getInstance(tClass).setLoginSessionId(newSid);
                            FlutterUserDataUtils.mayUpdateSession(AccountInfoManager.getInstance(tClass).getLoginResult(), newSid);
                            if (finalListener != null) {
                                // The listener receives the model before onSessionInvalid fires,
                                // so the caller sees the valid flag first and the dispatcher's
                                // invalid-session handling follows.
                                finalListener.onNewData(response.getData());
                            }
                            if (!respondModel.valid) {
                                UserStatusDispatcher.getInstance().onSessionInvalid();
                                data.sid_valid = "0";
                            } else {
                                data.sid_valid = "1";
                            }
                            IKLog.i(UserSDK.TAG,
                                    "[sessionCheck] success, valid = " + respondModel.valid);
                        }
                        // Each response path sends exactly one tracking event: here after both
                        // sub-branches of a success, and in the failure branch separately. A
                        // throwable sends none.
                        Trackers.getInstance().sendTrackData(data);
                    } else {
                        if (finalListener != null) {
                            finalListener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                        }
                        IKLog.e(UserSDK.TAG,
                                "[sessionCheck] failed, errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage());
                        data.err_code = response.getCode() + "";
                        data.err_msg = response.getErrorMessage();
                        data.sid_valid = "0";
                        Trackers.getInstance().sendTrackData(data);
                    }

                }, (Throwable throwable) -> {
                    if (finalListener != null) {
                        finalListener.onError(new NvwaError(-10000, "内部异常"));
                    }
                    throwable.printStackTrace();
                    IKLog.e(UserSDK.TAG,
                            "[sessionCheck]  throwable Msg:" + throwable.toString());
                });

    }

    /**
     * Returns the stored value, or an empty string when the key was never written. For example,
     * before any verify-code request, getCodeRequestId(CODE_SOURCE_PHONE_VERIFY) returns "". A key
     * written with a null request_id returns null.
     */
    private String getCodeRequestId(String key) {
        if (mRequestIds.containsKey(key)) {
            return mRequestIds.get(key);
        }
        return "";
    }


    public void bindInfoCheck(final Callback<PhoneBindInfoModel, String> callback) {

    }

    /**
     * 检测账号
     */
    public void checkPhoneInfo(String areaCode, String phone, String targetType,
                               final PhoneCheckListener listener) {
        // Three inputs are required; the target type is checked last and has its own error code,
        // -10043.
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[checkPhoneInfo] areaCode = null");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[checkPhoneInfo] phone = null");
            return;
        }
        if (TextUtils.isEmpty(targetType)) {
            listener.onError(new NvwaError(-10043, "账号检测查询类型不能为空"));
            IKLog.e(UserSDK.TAG, "[checkPhoneInfo] targetType = null");
            return;
        }
        areaCode = LocationUtils.filterAreaCode(areaCode);
        String phoneNumStr = EncryptUitls.encryptPhone(areaCode, phone);
        checkPhoneAcctountInfo(phoneNumStr, areaCode, targetType, null, listener);
    }


    private void checkPhoneAcctountInfo(final String phoneNumStr, final String areaCode, final String targetType,
                                        RiskCheckInfo riskCheckInfo,
                                        final PhoneCheckListener listener) {
        // Account type is fixed to "phone". Risk data travels as a single RiskCheckInfo object
        // instead of three separate strings as in the code-request workers.
        LoginNetManager.checkAccountInfo("phone", phoneNumStr, areaCode, targetType
                , riskCheckInfo)
                .doOnNext(new Action1<RxNetResponse<AccountCheckRespondModel>>() {
                    @Override
                    public void call(RxNetResponse<AccountCheckRespondModel> rsp) {
                        if (!rsp.isSuccess() && listener != null) {
                            ParserRiskErrorData.getInstance().parserErrorData(rsp, new RiskVerificationCallback() {
                                @Override
                                public void onSuccess(RiskResultEntity resultEntity) {
                                    // RiskUtils packs the three verification values into the
                                    // RiskCheckInfo that the retried request carries.
                                    RiskCheckInfo riskCheckInfo = RiskUtils.getRiskCheckInfo(resultEntity.box,
                                            resultEntity.tdToken, resultEntity.requestToken);
                                    checkPhoneAcctountInfo(phoneNumStr, areaCode, targetType, riskCheckInfo,
                                            listener);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    listener.onError(new NvwaError(errorCode, errorMessage));
                                    IKLog.e(UserSDK.TAG, "[checkPhoneInfo] netError errorCode = %s errorMessage = %s ", errorCode
                                            , errorMessage);
                                }
                            });
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<AccountCheckRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<AccountCheckRespondModel> rsp) {
                        return rsp.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<AccountCheckRespondModel>>() {
                               @Override
                               public void call(RxNetResponse<AccountCheckRespondModel> response) {
                                   if (response.getData() == null) {
                                       if (listener != null) {
                                           listener.onError(new NvwaError(-10001, "服务数据异常"));
                                       }
                                       IKLog.e(UserSDK.TAG,
                                               "[checkPhoneAcctountInfo] failed, errorCode = -10001, errorMessage = 服务数据异常");
                                   } else {
                                       if (listener != null) {
                                           // Only the check_type field of the response goes to the
                                           // listener; the rest of the model is not used.
                                           listener.onNewData(response.getData().check_type);
                                       }
                                       IKLog.i(UserSDK.TAG,
                                               "[checkPhoneAcctountInfo] success");
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                if (listener != null) {
                                    listener.onError(new NvwaError(-10000, "内部异常"));
                                }
                                IKLog.e(UserSDK.TAG,
                                        "[checkPhoneInfo] throwable Msg:" + throwable.toString());
                            }
                        });
    }

    /**
     * 通过手机号密码登录
     */
    public void loginByPasswordWithPhone(String areaCode, String phone, String password, String code, Class<T> tClass,
                                         PhoneLoginListener<T> listener) {
        IKLog.i(UserSDK.TAG,
                "[phoneLogin] start, areaCode = " + areaCode + ", phone = " + phone + ", code = " + code);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            return;
        }
        // Password is validated after area code and phone, so input where all three are empty
        // reports only -10031.
        if (TextUtils.isEmpty(password)) {
            listener.onError(new NvwaError(-10042, "账号密码不能为空"));
            return;
        }
        // beforeLogin runs even when the branch below is skipped, because it is called before the
        // code/entity check.
        UserStatusDispatcher.getInstance().beforeLogin();
        areaCode = LocationUtils.filterAreaCode(areaCode);
        String phoneStr = EncryptUitls.encryptPhone(areaCode, phone);
        // The password is encrypted once here, and that same string is reused for every retry
        // triggered by shouldTriggerVerification.
        String passwordStr = EncryptUitls.encryptPassword(password);
        // An empty code means a plain password login. A non-empty code means the user is answering
        // a code challenge, so the stored request id and token are attached.
        if (!TextUtils.isEmpty(code)) {
            if (mCodeVerificationEntity != null) {
                IKLog.i(UserSDK.TAG, "645验证：" + NwGson.get().toJson(mCodeVerificationEntity)
                        + "code：" + code);
                RiskCheckInfo riskCheckInfo = new RiskCheckInfo();
                // The code is sent inside RiskCheckInfo as a "code_check" whose request token
                // comes from the last code 645 response. The request id comes from whichever of
                // the 645 case or getLoginCodeWithPhone wrote last.
                riskCheckInfo.check_type = "code_check";
                riskCheckInfo.request_token = mCodeVerificationEntity.requestToken;
                CodeCheckInfo codeCheckInfo = new CodeCheckInfo();
                codeCheckInfo.code = code;
                codeCheckInfo.code_request_id = mCodeVerificationEntity.requestId;
                riskCheckInfo.code_check = codeCheckInfo;
                loginByPassword(phoneStr, passwordStr, areaCode, riskCheckInfo, tClass, listener);
            }
        } else {
            loginByPassword(phoneStr, passwordStr, areaCode, null, tClass, listener);
        }
    }

    /**
     * Public worker for password login. It calls itself again through shouldTriggerVerification
     * when the server answers with a verification code, and it shares loadProfileAfterLogin with
     * code login.
     */
    public void loginByPassword(final String account, final String password, final String areaCode, RiskCheckInfo riskCheckInfo, final Class<T> tClass, final PhoneLoginListener<T> listener) {
        final long startTime = System.currentTimeMillis();
        LoginNetManager.loginByPassword("phone", account, password, areaCode, riskCheckInfo, tClass).doOnNext(new Action1<RxNetResponse<T>>() {
            @Override
            public void call(RxNetResponse<T> response) {
                if (!response.isSuccess()) {
                    if (null != listener) {
                        // Every failure goes to shouldTriggerVerification, which picks between a
                        // retry and an error depending on the response code. With a null listener
                        // the failure is only tracked and then dropped.
                        shouldTriggerVerification(response, account, password, areaCode, tClass, listener);
                    }
                }
            }
        }).filter(new Func1<RxNetResponse<T>, Boolean>() {
            @Override
            public Boolean call(RxNetResponse<T> rsp) {
                UserSdkLoginTrackData data = new UserSdkLoginTrackData();
                // Password login is tracked as type "12". This filter also sets trace_id before
                // the err fields, but every response still yields one event.
                data.login_type = "12";
                data.duration = (System.currentTimeMillis() - startTime) + "";
                if (rsp.getRspMeta() != null) {
                    data.trace_id = rsp.getRspMeta().traceId;
                }
                data.err_code = rsp.getCode() + "";
                data.err_msg = rsp.getErrorMessage();
                Trackers.getInstance().sendTrackData(data);
                // Stricter than the other filters: a success with no data is dropped here too, so
                // it reaches neither the subscriber nor the listener, rather than becoming -10001.
                return rsp.isSuccess() && rsp.getData() != null;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RxNetResponse<T>>() {
            @Override
            public void call(RxNetResponse<T> response) {
                T data = response.getData();
                // Reached only with non-null data because of the filter above, so the model needs
                // no null check before loadProfileAfterLogin.
                loadProfileAfterLogin(data, response.getOriginStr(), tClass, listener);
                IKLog.i(UserSDK.TAG, "[loginByPassword] success");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                if (null != listener) {
                    listener.onError(new NvwaError(-10000, "内部异常"));
                }
                IKLog.e(UserSDK.TAG, "[loginByPassword] throwable Msg:" + throwable.toString());
            }
        });
    }

    /**
     * 对登录接口的错误处理：洗白or抛出。
     *
     * @param response   返回结果
     * @param account    手机号/邮箱
     * @param password   密码
     * @param areaCode   区域信息，仅手机登录有
     * @param tClass
     * @param listener   最终消费者
     */
    private void shouldTriggerVerification(RxNetResponse<?> response,
                                           final String account, final String password, final String areaCode,
                                           final Class<T> tClass, final PhoneLoginListener<T> listener) {
        // The response code decides how a failed password login continues. Codes 640 and 633 go to
        // the risk parser and retry on success, code 645 stores code-check data and reports the
        // error, and any other code is reported directly.
        int code = response.getCode();
        switch (code) {
            // 风控校验通过后携带校验信息重新登录
            case 640:
                // For code 640 the parser's result is converted by RiskUtils into a full
                // RiskCheckInfo with box, tdToken and request token, and the same account,
                // password and area code are submitted again.
                ParserRiskErrorData.getInstance().parserErrorData(response, new RiskVerificationCallback() {
                    @Override
                    public void onSuccess(RiskResultEntity resultEntity) {
                        RiskCheckInfo riskCheckInfo = RiskUtils.getRiskCheckInfo(resultEntity.box,
                                resultEntity.tdToken, resultEntity.requestToken);
                        loginByPassword(account, password, areaCode, riskCheckInfo, tClass, listener);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (listener != null) {
                            listener.onError(new NvwaError(errorCode, errorMessage));
                        }
                        IKLog.e(UserSDK.TAG, "[防爆] netError errorCode = %s errorMessage = %s ", errorCode
                                , errorMessage);
                    }
                });
                break;
            // 洗白后携带新的校验类型重新登录
            case 633:
                ParserRiskErrorData.getInstance().parserErrorData(response, new RiskVerificationCallback() {
                    @Override
                    public void onSuccess(RiskResultEntity resultEntity) {
                        // For code 633 the retry carries only the request token and the changed
                        // check type; box and tdToken are not sent.
                        RiskCheckInfo riskCheckInfo = new RiskCheckInfo();
                        riskCheckInfo.request_token = resultEntity.requestToken;
                        riskCheckInfo.change_check_type = resultEntity.changeCheckType;
                        loginByPassword(account, password, areaCode, riskCheckInfo, tClass, listener);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        if (listener != null) {
                            listener.onError(new NvwaError(errorCode, errorMessage));
                        }
                        IKLog.e(UserSDK.TAG, "[洗白] netError errorCode = %s errorMessage = %s ", errorCode
                                , errorMessage);
                    }
                });
                break;
            // 保存验证码校验所需的请求信息，供下次登录使用
            case 645:
                // Code-check data is parsed from the raw response string in the response meta. If
                // parsing yields nothing, the previous requestId and requestToken stay in place.
                ErrorDataEntity errorDataEntity = ErrorDataEntity.fromNetResponse(response.getRspMeta().originStr);
                if (errorDataEntity != null) {
                    mCodeVerificationEntity.requestId = errorDataEntity.requestId;
                    mCodeVerificationEntity.requestToken = errorDataEntity.requestToken;
                }
                if (listener != null) {
                    // After saving the entity the caller still receives the error, so it can
                    // request a code and call loginByPasswordWithPhone again with it.
                    listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                }
                break;
            // Any code other than 640, 633 and 645 is passed to the listener unchanged and nothing
            // is retried.
            default:
                if (listener != null) {
                    listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                }
                IKLog.e(UserSDK.TAG, "[loginByPassword] failed");
                break;
        }
    }

    public void getVerifyCodeWithPhone(String areaCode, String phone, PhoneLoginCodeListener listener) {
        IKLog.i(UserSDK.TAG, "[getVerifyCodeWithPhone] start, areaCode = " + areaCode + "phone = " + phone);
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            return;
        }
        areaCode = LocationUtils.filterAreaCode(areaCode);
        String phoneStr = EncryptUitls.encryptPhone(areaCode, phone);
        // Starts without risk data; the worker fills RiskCheckInfo only on a risk-driven retry.
        getVerifyCodeWithPassword(phoneStr, areaCode, null, listener);
    }

    /**
     * Recursive worker that requests a verification code for a phone account through the shared
     * code endpoint, using account type "phone" and the email response model.
     */
    private void getVerifyCodeWithPassword(final String phoneStr, final String areaCode, RiskCheckInfo riskCheckInfo, final PhoneLoginCodeListener listener) {
        // The same LoginNetManager call serves other account types; the "phone" string here
        // selects the phone variant.
        LoginNetManager.getVerifyCodeWithPassword("phone", phoneStr, areaCode, riskCheckInfo)
                .doOnNext(new Action1<RxNetResponse<EmailCodeRespondModel>>() {
                    @Override
                    public void call(RxNetResponse<EmailCodeRespondModel> response) {
                        if (!response.isSuccess() && listener != null) {
                            ParserRiskErrorData.getInstance().parserErrorData(response, new RiskVerificationCallback() {
                                @Override
                                public void onSuccess(RiskResultEntity riskResultEntity) {
                                    RiskCheckInfo riskCheckInfo = RiskUtils.getRiskCheckInfo(riskResultEntity.box, riskResultEntity.tdToken, riskResultEntity.requestToken);
                                    getVerifyCodeWithPassword(phoneStr, areaCode, riskCheckInfo, listener);
                                }

                                @Override
                                public void onError(int errorCode, String errorMessage) {
                                    listener.onError(new NvwaError(errorCode, errorMessage));
                                    IKLog.e(UserSDK.TAG, "[getVerifyCodeWithPassword] netError errorCode = %s errorMessage = %s ", errorCode
                                            , errorMessage);
                                }
                            });
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<EmailCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<EmailCodeRespondModel> rsp) {
                        return rsp.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<EmailCodeRespondModel>>() {
                               @Override
                               public void call(RxNetResponse<EmailCodeRespondModel> response) {
                                   if (response.getData() == null) {
                                       if (listener != null) {
                                           listener.onError(new NvwaError(-10001, "服务数据异常"));
                                       }
                                       IKLog.e(UserSDK.TAG,
                                               "[getVerifyCodeWithEmail] failed, errorCode = -10001, errorMessage = 服务数据异常");
                                   } else {
                                       // Stored under the verify key, which only
                                       // verifierPhoneCodeWithPhone reads, so login, bind and
                                       // rebind ids are left untouched.
                                       mRequestIds.put(CODE_SOURCE_PHONE_VERIFY, response.getData().request_id);
                                       if (listener != null) {
                                           listener.onSuccess();
                                       }
                                       IKLog.i(UserSDK.TAG, "[getVerifyCodeWithEmail] success");
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                if (listener != null) {
                                    listener.onError(new NvwaError(-10000, "内部异常"));
                                }
                                IKLog.e(UserSDK.TAG, "[getVerifyCodeWithEmail] throwable Msg:" + throwable.toString());
                            }
                        });
    }


    public void verifierPhoneCodeWithPhone(String areaCode, String phone, String code, PhoneVerifierListener listener) {
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[verifierPhoneCodeWithPhone] areaCode = null");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[verifierPhoneCodeWithPhone] phone = null");
            return;
        }
        // Unlike the other methods, the filtered area code is used only to build the phone string
        // and is not reassigned to the parameter.
        String phoneStr = EncryptUitls.encryptPhone(LocationUtils.filterAreaCode(areaCode), phone);
        // Sends the code with the request id from the last getVerifyCodeWithPhone call, or an
        // empty id if none was stored. No risk handling applies here: a failure goes straight to
        // the listener.
        LoginNetManager.checkCode("phone", phoneStr, code, getCodeRequestId(CODE_SOURCE_PHONE_VERIFY))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<EmailTokenRespondModel>>() {
                               @Override
                               public void call(RxNetResponse<EmailTokenRespondModel> response) {
                                   // A success without a body is reported with the response's own
                                   // code and message, not -10001 as elsewhere.
                                   if (!response.isSuccess() || response.getData() == null) {
                                       listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                                       IKLog.e(UserSDK.TAG, "[verifierPhoneCodeWithPhone] netError errorCode = %s errorMessage = %s ", response.getCode()
                                               , response.getErrorMessage());
                                   } else {
                                       String token = response.getData().token;
                                       // The returned token replaces any login token under the
                                       // same key. setPasswordWithPhone then uses it as proof that
                                       // the code was verified.
                                       mRequestIds.put(PHONE_ACCOUNT_TOKEN, token);
                                       listener.onSuccess();
                                       IKLog.i(UserSDK.TAG, "[verifierPhoneCodeWithPhone] success");
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (listener != null) {
                                    listener.onError(new NvwaError(-10000, "内部异常"));
                                }
                                IKLog.e(UserSDK.TAG, "[verifierPhoneCodeWithPhone] throwable Msg:" + throwable.toString());
                            }
                        });
    }


    public void setPasswordWithPhone(String areaCode, String phone, String password, PhonePwdListener listener) {
        if (TextUtils.isEmpty(areaCode)) {
            listener.onError(new NvwaError(-10031, "区域码不能为空"));
            IKLog.e(UserSDK.TAG, "[setPasswordWithPhone] areaCode = null");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            listener.onError(new NvwaError(-10030, "手机号不能为空"));
            IKLog.e(UserSDK.TAG, "[setPasswordWithPhone] phone = null");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            listener.onError(new NvwaError(-10042, "账号密码不能为空"));
            IKLog.e(UserSDK.TAG, "[setPasswordWithPhone] targetType = null");
            return;
        }
        // Whatever token was stored last is used: from code verification or from a completed
        // login. It is empty if neither happened since the last release.
        String token = getCodeRequestId(PHONE_ACCOUNT_TOKEN);
        areaCode = LocationUtils.filterAreaCode(areaCode);
        String phoneStr = EncryptUitls.encryptPhone(areaCode, phone);
        String passwordStr = EncryptUitls.encryptPassword(password);
        // The phone string and encrypted password are built the same way as for password login, so
        // the new password is sent in the form the login call later uses.
        LoginNetManager.setAccountPassword("phone", phoneStr, token, passwordStr)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<Object>>() {
                               @Override
                               public void call(RxNetResponse<Object> response) {
                                   // Success requires both an ok status and a non-null body;
                                   // either one missing sends the server's code and message to the
                                   // listener.
                                   if (!response.isSuccess() || response.getData() == null) {
                                       listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                                       IKLog.e(UserSDK.TAG, "[setPasswordWithPhone] netError, errorCode = %s errorMessage = %s", response.getCode(), response.getErrorMessage());
                                   } else {
                                       listener.onSuccess();
                                   }
                               }
                           }
                        , new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                if (listener != null) {
                                    listener.onError(new NvwaError(-10000, "内部异常"));
                                }
                                IKLog.e(UserSDK.TAG, "[setPasswordWithPhone] throwable Msg: " + throwable.toString());
                            }
                        });
    }

    /**
     * Overrides the base class hook and discards every stored request id and token, so any code
     * requested before this call must be requested again before it can be submitted.
     */
    @Override
    public void release() {
        if (mRequestIds != null) {
            mRequestIds.clear();
            // A fresh map replaces the cleared one. mCodeVerificationEntity keeps its values, so a
            // pending 645 code check survives release.
            mRequestIds = new HashMap<>();
        }
    }
}
