/*
 * Runs the email account flows against the login service: requesting login and verification codes,
 * logging in by code or password, checking an account, verifying a code and setting a password.
 * Each public entry checks its input, encrypts the email (and password) and starts an Rx chain
 * with three stages: doOnNext hands a failed response to the risk parser, which may re-issue the
 * same request with risk tokens; filter passes only successful responses; the subscriber reports
 * to the listener on the main thread. Ids and tokens returned by one call are kept in requestIdMap
 * and mCodeVerificationEntity and read by a later call, so getVerifyCodeWithEmail must precede
 * verifierEmailCodeWithEmal, which must precede setPasswordWithEmal. Successful logins end in
 * loadProfileAfterLogin, which registers the account and fetches its profile before the listener
 * is told.
 */
package com.obronix.common.user.email;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.tracker.Trackers;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.user.api.AccountCheckRespondModel;
import com.obronix.common.user.api.BaseLoginExec;
import com.obronix.common.user.api.FetchUserModelListener;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.api.login.EmailCheckListener;
import com.obronix.common.user.api.login.EmailLoginCodeListener;
import com.obronix.common.user.api.login.EmailLoginListener;
import com.obronix.common.user.api.login.EmailPwdListener;
import com.obronix.common.user.api.login.EmailVerifierListener;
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
import com.obronix.common.user.trackData.UserSdkLoginGetEmailCodeTrackData;
import com.obronix.common.user.trackData.UserSdkLoginTrackData;
import com.obronix.common.user.util.EncryptUitls;
import com.obronix.common.user.util.RiskUtils;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * getInstance hands out one shared object, so the map and entity below carry state from one
 * request to the next; T is the user model type that login responses are parsed into and that the
 * login listener receives.
 */
public class EmailAccount<T extends NvwaUserModel> extends BaseLoginExec {

    /**
     * Held as a raw type, so T for each call is fixed only by the Class argument passed to the
     * login methods.
     */
    public  static EmailAccount instance;

    // requestIdMap 中使用的键
    public static final String CODE_SOURCE_EMAIL_LOGIN = "code_source_email_login";
    /**
     * Holds the request id saved by getVerifyCodeWithPassword, which verifierEmailCodeWithEmal
     * sends back; the login key above is written by getLoginCodeWithEmail and read by
     * loginWithEmailCode.
     */
    public static final String CODE_SOURCE_EMAIL_VERIFY = "code_source_email_verify";
    /**
     * Holds the token from a successful code check or login; setPasswordWithEmal sends it as the
     * account token.
     */
    public static final String ACCOUNT_TOKEN = "account_token";

    /**
     * Entries live until the next write to the same key or until release; a key never written
     * reads back as an empty string through getCodeRequestId.
     */
    private Map<String, String> requestIdMap = new HashMap<>();
    /**
     * Carries the ids for the code-based password login: requestId comes from a successful login
     * code request or from a 645 reply, requestToken only from a 645 reply, and
     * loginByPasswordWithEmail reads both when it is given a code.
     */
    private CodeVerificationEntity mCodeVerificationEntity = new CodeVerificationEntity();

    /**
     * Double-checked creation: the unlocked check skips the lock once an instance exists, and the
     * second check inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static EmailAccount getInstance() {
        if (instance == null) {
            synchronized (EmailAccount.class) {
                if (instance == null) {
                    instance = new EmailAccount();
                }
            }
        }
        return instance;
    }

    /**
     * 获取邮箱登录验证码
     *
     * @param email
     * @param listener
     */
    public void getEmailLoginCode(String email, EmailLoginCodeListener listener) {
        // Requests an emailed login code. The listener must be non-null, since the empty-email
        // check calls it without a guard; the three risk arguments start as null and are filled
        // only when the risk parser asks for a retry.
        IKLog.i(UserSDK.TAG,"[getEmailLoginCode] start, email = " + email);
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }

        // Only the encrypted form is sent, and every risk retry reuses this same value.
        String encryptEmail = EncryptUitls.encryptEmail(email);
        getLoginCodeWithEmail(encryptEmail, null, null, null, listener);
    }

    /**
     * Sends one code request per call; on a rejected response the parser may call this method
     * again with box, tdToken and requestToken, which starts a fresh chain with its own start
     * time. On success the returned request_id is saved for loginWithEmailCode and for the
     * code-based password login.
     */
    private void getLoginCodeWithEmail(final String encryptEmail, String box, String td_token, String request_token, final EmailLoginCodeListener listener) {
        // Captured per attempt, so a tracked duration covers only this request; for example, a
        // start of 1000 ms and a reply reaching the filter at 1350 ms records "350".
        final long start = System.currentTimeMillis();
        LoginNetManager.getEmailLoginCode(encryptEmail, box, td_token, request_token)
                .doOnNext(new Action1<RxNetResponse<PhoneCodeRespondModel>>() {
                    @Override
                    public void call(RxNetResponse<PhoneCodeRespondModel> response) {
                        // Runs before filter and before observeOn, so it runs on whatever thread
                        // emits the response. The failed response is then dropped by filter and
                        // never reaches the subscriber, which leaves the parser callback as the
                        // only path by which the listener hears of it. With a null listener the
                        // failure is only tracked.
                        if (!response.isSuccess() && listener != null) {
                            IKLog.e(UserSDK.TAG,"[getEmailLoginCode] 触发了防爆");
                            ParserRiskErrorData.getInstance().parserErrorData(response, new RiskVerificationCallback() {
                                @Override
                                public void onSuccess(RiskResultEntity riskResult) {
                                    // Re-issues the request with the tokens the risk check
                                    // produced; the same listener receives the outcome of that new
                                    // chain.
                                    getLoginCodeWithEmail(encryptEmail, riskResult.box, riskResult.tdToken, riskResult.requestToken,listener);
                                }

                                @Override
                                public void onError(int code, String errorMessage) {
                                    // No null check is needed here because this callback is
                                    // created only after listener != null was checked.
                                    listener.onError(new NvwaError(code, errorMessage));
                                    IKLog.e(UserSDK.TAG,"[getPhoneLoginCode] netError errorCode = %s errorMessage = %s ", code, errorMessage);
                                }
                            });
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<PhoneCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<PhoneCodeRespondModel> response) {
                        // 数数埋点
                        UserSdkLoginGetEmailCodeTrackData trackData = new UserSdkLoginGetEmailCodeTrackData();
                        // Tracking sees every response, successful or not, because it runs in the
                        // filter before failures are dropped; only the return value decides
                        // whether the subscriber is called.
                        long duration = System.currentTimeMillis() - start;
                        trackData.duration = duration + "";
                        trackData.err_code = response.getCode() + "";
                        trackData.err_msg = response.getErrorMessage();
                        // Metadata can be absent, in which case trace_id stays unset instead of
                        // throwing.
                        if (response.getRspMeta() != null) {
                            trackData.trace_id = response.getRspMeta().traceId;
                        }
                        Trackers.getInstance().sendTrackData(trackData);
                        return response.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<PhoneCodeRespondModel>>() {
                               @Override
                               public void call(final RxNetResponse<PhoneCodeRespondModel> response) {

                                   // A success code with no body is still reported as a failure
                                   // with code -10001, and no request id is stored.
                                   if (response.getData() == null) {
                                       if (listener != null) {
                                           listener.onError(new NvwaError(-10001, "\u670d\u52a1\u6570\u636e\u5f02\u5e38"));
                                       }
                                       IKLog.e(UserSDK.TAG,"[getEmailLoginCode] failed, errorCode = -10001, errorMessage = \u670d\u52a1\u6570\u636e\u5f02\u5e38");
                                       return;
                                   }

                                   String request_id = response.getData().request_id;
                                   // Stored in two places: the map entry feeds loginWithEmailCode,
                                   // and the entity field feeds loginByPasswordWithEmail when it
                                   // is given a code. A later successful request overwrites both.
                                   requestIdMap.put(CODE_SOURCE_EMAIL_LOGIN, request_id);
                                   mCodeVerificationEntity.requestId = request_id;


                                   if (listener != null) {
                                       listener.onSuccess();
                                   }
                                   IKLog.i(UserSDK.TAG,"[getEmailLoginCode] success");
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // Errors raised anywhere upstream in the chain end here with code
                                // -10000, and no retry is made.
                                throwable.printStackTrace();
                                if (listener != null) {
                                    listener.onError(new NvwaError(-10000, "\u5185\u90e8\u5f02\u5e38"));
                                }
                                IKLog.e(UserSDK.TAG,"[getEmailLoginCode] throwable Msg:" + throwable.toString());
                            }
                        }
                );
    }


    /**
     * 邮箱验证码登录接口
     *
     * @param email
     * @param code
     * @param listener
     */
    public void loginWithEmailCode(final String email, final String code, Class<T> clazz, final EmailLoginListener<T> listener) {
        // Logs in with an emailed code, which the server matches using the request id saved by the
        // last successful getEmailLoginCode, or an empty string if none was saved. The listener
        // must be non-null for the empty checks.
        IKLog.i(UserSDK.TAG,"[loginWithEmailCode] start, email = " + email);
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            listener.onError(new NvwaError(-10041, "\u90ae\u7bb1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }
        // Signals the dispatcher before any request is sent; the matching afterLogin call is made
        // only in loadProfileAfterLogin, after the profile loads.
        UserStatusDispatcher.getInstance().beforeLogin();
        String encryptEmail = EncryptUitls.encryptEmail(email);
        // Read once here and passed unchanged to every risk retry.
        final String codeRequestId = getCodeRequestId(CODE_SOURCE_EMAIL_LOGIN);
        loginByEmailCode(encryptEmail, code, codeRequestId, null, clazz, listener);
    }

    /**
     * Has the same doOnNext, filter and subscribe shape as the code request. On a risk rejection,
     * only requestToken from the parser is forwarded, not box or tdToken. A successful response
     * goes to loadProfileAfterLogin together with the raw response text.
     */
    private void loginByEmailCode(final String encryptEmail, final String code, final String codeRequestId, String request_token, final Class<T> clazz, final EmailLoginListener<T> listener) {
        final long start = System.currentTimeMillis();
        LoginNetManager.loginWithEmailCode(encryptEmail, code, codeRequestId, request_token, clazz)
                .doOnNext(new Action1<RxNetResponse<T>>() {
                    @Override
                    public void call(RxNetResponse<T> response) {
                        // Failed responses are handed to the risk parser here and then filtered
                        // out, so the subscriber below only sees responses with isSuccess true.
                        if (!response.isSuccess() && (listener != null)) {
                            IKLog.e(UserSDK.TAG,"[loginWithEmailCode] 触发了风控");
                            ParserRiskErrorData.getInstance().parserErrorData(response, new RiskVerificationCallback() {
                                @Override
                                public void onSuccess(RiskResultEntity riskResult) {
                                    // Retries with the same code and request id; the new chain
                                    // records its own duration under the same login type.
                                    loginByEmailCode(encryptEmail, code, codeRequestId, riskResult.requestToken, clazz, listener);
                                }

                                @Override
                                public void onError(int code, String errorMessage) {
                                    listener.onError(new NvwaError(code, errorMessage));
                                    IKLog.e(UserSDK.TAG,"[loginByEmailCode] 风控洗白失败 errorCode = %s errorMessage = %s ", code, errorMessage);
                                }
                            });
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<T> response) {
                        // 数数埋点
                        UserSdkLoginTrackData trackData = new UserSdkLoginTrackData();
                        // This path sends "9", while the password login sends "10".
                        trackData.login_type = "9";
                        long duration = System.currentTimeMillis() - start;
                        trackData.duration = duration + "";

                        if (response.getRspMeta() != null) {
                            trackData.trace_id = response.getRspMeta().traceId;
                        }
                        trackData.err_code = response.getCode() + "";
                        trackData.err_msg = response.getErrorMessage();
                        Trackers.getInstance().sendTrackData(trackData);
                        return response.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<T>>() {
                    @Override
                    public void call(RxNetResponse<T> response) {
                        // Missing data after a success code becomes -10001; no token is stored and
                        // no profile is fetched.
                        if (response.getData() == null) {
                            if (listener != null) {
                                listener.onError(new NvwaError(-10001, "\u670d\u52a1\u6570\u636e\u5f02\u5e38"));
                            }
                            IKLog.e(UserSDK.TAG,"[loginByEmailCode] failed, errorCode = -10001, errorMessage = \u670d\u52a1\u6570\u636e\u5f02\u5e38");
                            return;
                        }

                        T data = response.getData();
                        // getOriginStr passes the raw response text along so loadProfileAfterLogin
                        // can give it to the data utility with the parsed model.
                        loadProfileAfterLogin(data, response.getOriginStr(), clazz, listener);
                        IKLog.i(UserSDK.TAG,"[loginByEmailCode] success");
                    }
                },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                if (listener != null) {
                                    listener.onError(new NvwaError(-10000, "\u5185\u90e8\u5f02\u5e38"));
                                }
                                IKLog.e(UserSDK.TAG, "[loginByEmailCode] throwable Msg:" + throwable.toString());
                            }
                        }
                );
    }


    /**
     * 检测邮箱信息
     *
     * @param email
     * @param listener
     */
    public void checkEmailInfo(String email, String checkType, EmailCheckListener listener) {
        // Checks the account for the given checkType. Both arguments must be non-empty and the
        // listener non-null, and the listener receives the check_type the server returns.
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }

        if (TextUtils.isEmpty(checkType)) {
            listener.onError(new NvwaError(-10043, "\u8d26\u53f7\u68c0\u6d4b\u67e5\u8be2\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }
        String encryptEmail = EncryptUitls.encryptEmail(email);
        // Starts without risk check info, which is filled in only when the parser requests a
        // retry.
        checkAcctountInfo(encryptEmail, checkType, null, listener);
    }

    /**
     * Sends the account check with account type "email". Unlike the code and login requests it
     * records no tracking data, and its filter only drops failures.
     */
    private void checkAcctountInfo(final String email, final String checkType, RiskCheckInfo code_check, final EmailCheckListener listener) {
        // The third argument is null for every email check sent from here.
        LoginNetManager.checkAccountInfo("email", email, null, checkType, code_check)
                .doOnNext(new Action1<RxNetResponse<AccountCheckRespondModel>>() {
                    @Override
                    public void call(RxNetResponse<AccountCheckRespondModel> response) {
                        if (!response.isSuccess() && (listener != null)) {
                            ParserRiskErrorData.getInstance().parserErrorData(response, new RiskVerificationCallback() {
                                @Override
                                public void onSuccess(RiskResultEntity riskResult) {
                                    // RiskUtils packs box, tdToken and requestToken into one
                                    // RiskCheckInfo, which this endpoint takes in place of
                                    // separate token arguments.
                                    RiskCheckInfo riskCheckInfo = RiskUtils.getRiskCheckInfo(riskResult.box, riskResult.tdToken, riskResult.requestToken);
                                    checkAcctountInfo(email, checkType, riskCheckInfo, listener);
                                }

                                @Override
                                public void onError(int code, String errorMessage) {
                                    listener.onError(new NvwaError(code, errorMessage));
                                    IKLog.e(UserSDK.TAG,"[checkEmailInfo] netError errorCode = %s errorMessage = %s ", code, errorMessage);
                                }
                            });
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<AccountCheckRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<AccountCheckRespondModel> response) {
                        // Failures were already handed to the risk parser, so dropping them here
                        // keeps the subscriber from reporting a second, generic error.
                        return response.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<AccountCheckRespondModel>>() {
                               @Override
                               public void call(RxNetResponse<AccountCheckRespondModel> response) {

                                   if (response.getData() == null) {
                                       if (listener != null) {
                                           listener.onError(new NvwaError(-10001, "\u670d\u52a1\u6570\u636e\u5f02\u5e38"));
                                       }
                                       IKLog.e(UserSDK.TAG,"[checkEmailInfo] failed, errorCode = -10001, errorMessage = \u670d\u52a1\u6570\u636e\u5f02\u5e38");
                                       return;
                                   }

                                   if (listener != null) {
                                       // Only check_type is passed on; the rest of the response
                                       // model is not read.
                                       listener.onNewData(response.getData().check_type);
                                   }
                                   IKLog.i(UserSDK.TAG,"[checkEmailInfo] success");
                               }
                            },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                if (listener != null) {
                                    listener.onError(new NvwaError(-10000, "\u5185\u90e8\u5f02\u5e38"));
                                }
                                IKLog.e(UserSDK.TAG,"[checkEmailInfo] throwable Msg:" + throwable.toString());
                            }
                        }
                );
    }


    /**
     * 登录接口
     *
     * @param email
     * @param password
     * @param code
     * @param listener
     */
    public void loginByPasswordWithEmail(String email, String password, String code, Class<T> clazz, final EmailLoginListener<T> listener) {
        // Logs in with a password. With an empty code it sends a plain password login. With a code
        // it sends a code_check built from the ids that a 645 reply (or a login code request) left
        // in mCodeVerificationEntity, so the caller must have gone through that step first.
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            listener.onError(new NvwaError(-10042, "\u8d26\u53f7\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }

        String encryptEmail = EncryptUitls.encryptEmail(email);
        // Both values are encrypted once and reused unchanged by every risk retry started from
        // loginByPassword.
        String encryptPwd = EncryptUitls.encryptPassword(password);
        // Called after validation, so an empty email or password ends the call without signalling
        // the dispatcher.
        UserStatusDispatcher.getInstance().beforeLogin();

        if (!TextUtils.isEmpty(code)) {//验证码不为空，代表已经走过645了，这时走645
            if (mCodeVerificationEntity == null) {
                return;
            }
            IKLog.i(UserSDK.TAG,"645验证");
            // 通过验证码登录
            // code插入验证内容
            RiskCheckInfo checkInfo = new RiskCheckInfo();
            // check_type names the kind of check for the server, and request_token ties it to the
            // stored reply; the code and its request id travel in the nested CodeCheckInfo. The
            // ids are read at this moment, so a later 645 reply or login code request changes what
            // the next call sends.
            checkInfo.check_type = "code_check";
            checkInfo.request_token = mCodeVerificationEntity.requestToken;
            CodeCheckInfo codeCheckInfo = new CodeCheckInfo();
            codeCheckInfo.code = code;
            codeCheckInfo.code_request_id = mCodeVerificationEntity.requestId;
            checkInfo.code_check = codeCheckInfo;
            // token stays null, and the verification data travels only in checkInfo.
            loginByPassword(encryptEmail, encryptPwd, null, checkInfo, clazz, listener);

        }else {
            loginByPassword(encryptEmail, encryptPwd, null, null, clazz, listener);
        }
    }

    /**
     * Public, and takes already encrypted account and password values, which it passes through
     * unchanged. Failures go to shouldTriggerVerification, which may call back into this method
     * with new RiskCheckInfo. That forms a retry loop that ends when the server accepts the login
     * or an error reaches the listener.
     */
    public void loginByPassword(final String account, final String password, String token, RiskCheckInfo riskCheckInfo, final Class<T> clazz, final EmailLoginListener<T> listener) {
        final long start = System.currentTimeMillis();
        // Account type "email" tells the shared password endpoint how to read account; token is
        // null on every call made from this class.
        LoginNetManager.loginByPassword("email", account, password, token, riskCheckInfo, clazz)
                .doOnNext(new Action1<RxNetResponse<T>>() {
                    @Override
                    public void call(RxNetResponse<T> response) {
                        if (!response.isSuccess() && listener != null) {
                            // Per-code handling takes the place of the single parser call used by
                            // the other requests, because 633, 640 and 645 each need different
                            // follow-up data.
                            shouldTriggerVerification(response, account, password, clazz, listener);
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<T>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<T> response) {
                        // 数数埋点
                        UserSdkLoginTrackData trackData = new UserSdkLoginTrackData();
                        // This path sends "10", while the code login sends "9".
                        trackData.login_type = "10";
                        long duration = System.currentTimeMillis() - start;
                        trackData.duration = duration + "";

                        if (response.getRspMeta() != null) {
                            trackData.trace_id = response.getRspMeta().traceId;
                        }
                        trackData.err_code = response.getCode() + "";
                        trackData.err_msg = response.getErrorMessage();
                        Trackers.getInstance().sendTrackData(trackData);
                        return response.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<RxNetResponse<T>>() {
            @Override
            public void call(RxNetResponse<T> response) {
                if (response.getData() == null) {
                    if (listener != null) {
                        listener.onError(new NvwaError(-10001, "\u670d\u52a1\u6570\u636e\u5f02\u5e38"));
                    }
                    IKLog.e(UserSDK.TAG,"[loginByPassword] failed, errorCode = -10001, errorMessage = \u670d\u52a1\u6570\u636e\u5f02\u5e38");
                    return;
                }

                T data = response.getData();
                // Takes the raw text from the response metadata, where loginByEmailCode uses
                // getOriginStr.
                loadProfileAfterLogin(data, response.getRspMeta().originStr, clazz, listener);
                IKLog.i(UserSDK.TAG,"[loginByPassword] success");
            }
        },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "\u5185\u90e8\u5f02\u5e38"));
                        }
                        IKLog.e(UserSDK.TAG,"[loginByPassword] throwable Msg:" + throwable.toString());
                    }
                }
        );
    }

    /**
     * Chooses the follow-up for a failed password login by its response code. 633 and 640 go
     * through the risk parser and, if it succeeds, retry loginByPassword with different
     * RiskCheckInfo fields. 645 saves the ids a later code login needs and reports the error. Any
     * other code is reported unchanged. For example, a 645 reply stores requestId and
     * requestToken; the caller then calls loginByPasswordWithEmail with the code, and those ids
     * are sent back.
     */
    private void shouldTriggerVerification(RxNetResponse<?> response, final String account,
                                           final String password, final Class<T> clazz, final EmailLoginListener<T> listener){

        switch (response.getCode()){
            // 洗白
            case 633:
                ParserRiskErrorData.getInstance().parserErrorData(response, new RiskVerificationCallback() {
                    @Override
                    public void onSuccess(RiskResultEntity riskResult) {
                        // For 633 only request_token and change_check_type are sent, not box or
                        // tdToken.
                        RiskCheckInfo riskCheckInfo = new RiskCheckInfo();
                        riskCheckInfo.request_token = riskResult.requestToken;
                        riskCheckInfo.change_check_type = riskResult.changeCheckType;
                        loginByPassword(account, password, null, riskCheckInfo, clazz, listener);
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        if (listener != null) {
                            listener.onError(new NvwaError(code, errorMessage));
                        }
                        IKLog.e(UserSDK.TAG,"[洗白] netError errorCode = %s errorMessage = %s ", code, errorMessage);
                    }
                });
                break;
            // 防爆
            case 640:
                ParserRiskErrorData.getInstance().parserErrorData(response, new RiskVerificationCallback() {
                    @Override
                    public void onSuccess(RiskResultEntity riskResult) {
                        // For 640, box, tdToken and requestToken are packed the same way as in the
                        // other requests.
                        RiskCheckInfo riskCheckInfo = RiskUtils.getRiskCheckInfo(riskResult.box, riskResult.tdToken, riskResult.requestToken);
                        loginByPassword(account, password, null, riskCheckInfo, clazz, listener);
                    }

                    @Override
                    public void onError(int code, String errorMessage) {
                        if (listener != null) {
                            listener.onError(new NvwaError(code, errorMessage));
                        }
                        IKLog.e(UserSDK.TAG,"[防爆] netError errorCode = %s errorMessage = %s ", code, errorMessage);
                    }
                });
                break;
            // 需要验证码，保存后续验证所需的 requestId 和 requestToken
            case 645:
                // Parses the raw response text, or "{}" when there is no metadata; a null result
                // leaves the previously stored ids in place.
                ErrorDataEntity errorDataEntity = ErrorDataEntity.fromNetResponse(response.getRspMeta() != null ? response.getRspMeta().originStr : "{}");
                if (errorDataEntity != null) {
                    mCodeVerificationEntity.requestId = errorDataEntity.requestId;
                    mCodeVerificationEntity.requestToken = errorDataEntity.requestToken;
                }
                if (listener != null) {
                    // The listener still gets an error with the server's code and message, which
                    // is how the caller learns that a code is needed.
                    listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                }
                break;
            default:
                if (listener != null) {
                    // Codes other than 633, 640 and 645 are passed through unchanged, with no
                    // retry.
                    listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                }
                IKLog.e(UserSDK.TAG,"[loginByPassword] failed");
                break;
        }

    }

    /**
     * 以密码登录的方式获取登录验证码
     *
     * @param email
     * @param listener
     */
    public void getVerifyCodeWithEmail(String email, EmailLoginCodeListener listener) {
        // Requests the code used before a password is set; this is the first step of the
        // getVerifyCodeWithEmail, verifierEmailCodeWithEmal, setPasswordWithEmal sequence. The
        // listener must be non-null.
        IKLog.i(UserSDK.TAG,"[getVerifyCodeWithEmail] start, email = " + email);
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }

        String encryptEmail = EncryptUitls.encryptEmail(email);
        getVerifyCodeWithPassword(encryptEmail, null, null, listener);
    }

    /**
     * Sends the request with account type "email"; risk retries send a RiskCheckInfo and a null
     * token. The returned request_id is stored only under CODE_SOURCE_EMAIL_VERIFY, not in
     * mCodeVerificationEntity, so it does not feed the password login.
     */
    private void getVerifyCodeWithPassword(final String email, String token, RiskCheckInfo code_check, final EmailLoginCodeListener listener) {

        LoginNetManager.getVerifyCodeWithPassword("email", email, token, code_check)
                .doOnNext(new Action1<RxNetResponse<EmailCodeRespondModel>>() {
                    @Override
                    public void call(RxNetResponse<EmailCodeRespondModel> response) {
                        if (!response.isSuccess() && (listener != null)) {
                            ParserRiskErrorData.getInstance().parserErrorData(response, new RiskVerificationCallback() {
                                @Override
                                public void onSuccess(RiskResultEntity riskResult) {
                                    RiskCheckInfo riskCheckInfo = RiskUtils.getRiskCheckInfo(riskResult.box, riskResult.tdToken, riskResult.requestToken);
                                    getVerifyCodeWithPassword(email, null, riskCheckInfo, listener);
                                }

                                @Override
                                public void onError(int code, String errorMessage) {
                                    listener.onError(new NvwaError(code, errorMessage));
                                    IKLog.e(UserSDK.TAG,"[getVerifyCodeWithPassword] netError errorCode = %s errorMessage = %s ", code, errorMessage);
                                }
                            });
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<EmailCodeRespondModel>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<EmailCodeRespondModel> response) {
                        return response.isSuccess();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<EmailCodeRespondModel>>() {
                               @Override
                               public void call(final RxNetResponse<EmailCodeRespondModel> response) {
                                   if (response.getData() == null) {
                                       if (listener != null) {
                                           listener.onError(new NvwaError(-10001, "\u670d\u52a1\u6570\u636e\u5f02\u5e38"));
                                       }
                                       IKLog.e(UserSDK.TAG,"[getVerifyCodeWithEmail] failed, errorCode = -10001, errorMessage = \u670d\u52a1\u6570\u636e\u5f02\u5e38");
                                       return;
                                   }
                                   // Overwrites any id from an earlier request, so
                                   // verifierEmailCodeWithEmal sends the id from the latest
                                   // successful request.
                                   requestIdMap.put(CODE_SOURCE_EMAIL_VERIFY, response.getData().request_id);

                                   if (listener != null) {
                                       listener.onSuccess();
                                   }
                                   IKLog.i(UserSDK.TAG,"[getVerifyCodeWithEmail] success");
                               }
                           },
                        new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                if (listener != null) {
                                    listener.onError(new NvwaError(-10000, "\u5185\u90e8\u5f02\u5e38"));
                                }
                                IKLog.e(UserSDK.TAG,"[getVerifyCodeWithEmail] throwable Msg:" + throwable.toString());
                            }
                        }
                );
    }

    /**
     * 邮箱验证
     *
     * @param email
     * @param code
     * @param listener
     */
    public void verifierEmailCodeWithEmal(String email, String code, final EmailVerifierListener listener) {
        // Second step: sends the code with the request id saved by getVerifyCodeWithEmail, or an
        // empty string if none was saved. There is no risk retry or tracking here; a failed
        // response or missing data goes straight to the listener with the server's code and
        // message.
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            listener.onError(new NvwaError(-10041, "\u90ae\u7bb1\u9a8c\u8bc1\u7801\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }

        final String account = EncryptUitls.encryptEmail(email);
        String requestId = getCodeRequestId(CODE_SOURCE_EMAIL_VERIFY);
        LoginNetManager.checkCode("email", account, code, requestId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<EmailTokenRespondModel>>() {
                    @Override
                    public void call(RxNetResponse<EmailTokenRespondModel> response) {
                        if (!response.isSuccess() || response.getData() == null) {
                            if (listener != null) {
                                listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG,"[verifierEmailCodeWithEmal] netError errorCode = %s errorMessage = %s ", response.getCode(), response.getErrorMessage());
                            return;
                        }
                        // setPasswordWithEmal sends this token as account_token; a later
                        // successful login writes the same key and replaces it.
                        requestIdMap.put(ACCOUNT_TOKEN, response.getData().token);
                        if (listener != null) {
                            listener.onSuccess();
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "\u5185\u90e8\u5f02\u5e38"));
                        }
                        IKLog.e(UserSDK.TAG,"[verifierEmailCodeWithEmal] throwable Msg:" + throwable.toString());
                    }
                });
    }

    /**
     * 邮箱设置密码接口
     *
     * @param email
     * @param password
     * @param listener
     */
    public void setPasswordWithEmal(String email, String password, final EmailPwdListener listener) {
        // Last step: sends the encrypted password with the token saved under ACCOUNT_TOKEN, or an
        // empty string when no verification or login has stored one. The listener must be non-null
        // for the empty checks.
        if (TextUtils.isEmpty(email)) {
            listener.onError(new NvwaError(-10040, "\u90ae\u7bb1\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            listener.onError(new NvwaError(-10042, "\u8d26\u53f7\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a"));
            return;
        }

        String account_token = getCodeRequestId(ACCOUNT_TOKEN);
        String encryptEmail = EncryptUitls.encryptEmail(email);
        String encryptPassword = EncryptUitls.encryptPassword(password);
        LoginNetManager.setAccountPassword("email", encryptEmail, account_token, encryptPassword)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<RxNetResponse<Object>>() {
                    @Override
                    public void call(RxNetResponse<Object> response) {
                        // Success requires both a success code and non-null data, although the
                        // data is typed Object and its content is not read.
                        if (!response.isSuccess() || response.getData() == null) {
                            if (listener != null) {
                                listener.onError(new NvwaError(response.getCode(), response.getErrorMessage()));
                            }
                            IKLog.e(UserSDK.TAG,"[setPasswordWithEmal] netError, errorCode = %s errorMessage = %s", response.getCode(), response.getErrorMessage());
                            return;
                        }

                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (listener != null) {
                            listener.onError(new NvwaError(-10000, "\u5185\u90e8\u5f02\u5e38"));
                        }
                        IKLog.e(UserSDK.TAG,"[setPasswordWithEmal] throwable Msg: " + throwable.toString());
                    }
                });
    }

    /**
     * Final stage of both login paths. It hands the raw response to the data utility, keeps the
     * login token under ACCOUNT_TOKEN, registers the user with the manager for clazz and fetches
     * the login result for the manager's uid. The listener hears success, and afterLogin is
     * signalled, only after that fetch succeeds; on a fetch error the stored user data is cleared.
     */
    private void loadProfileAfterLogin(final T data, String originStr, final Class<T> clazz, final EmailLoginListener<T> listener) {
        IKLog.e(UserSDK.TAG,"[loadProfileAfterLogin]");
        FlutterUserDataUtils.mayHandleOriginData(data, originStr);

        requestIdMap.put(ACCOUNT_TOKEN, data.token);
        // onLogin runs first, and the uid for the fetch is then read from the manager rather than
        // from data.
        AccountInfoManager.getInstance(clazz).onLogin(data);
        AccountInfoManager.getInstance(clazz).fetchLoginResult(AccountInfoManager.getInstance(clazz).getUid(), new FetchUserModelListener<T>() {
            @Override
            public void onNewData(T newData) {
                if (listener != null) {
                    listener.onNewData(newData);
                }
                /**
                 * 读取用户配置接口是登录最后一步，请在loadProfileAfterLogin方法体内
                 * 调用UserStatusDispatcher.getInstance().afterLogin()
                 */
                UserStatusDispatcher.getInstance().afterLogin();
            }

            @Override
            public void onError(NvwaError localError) {
                if (listener != null) {
                    // A new error is built from the same code and message, so the caller sees the
                    // fetch failure in place of a login success.
                    listener.onError(new NvwaError(localError.errorCode, localError.errorMessage));
                }

                // Clears the manager's user data when the profile could not be loaded;
                // requestIdMap still holds the token stored above.
                AccountInfoManager.getInstance(clazz).clearUserDataAndAtom();
            }
        });
    }

    /**
     * Returns the stored value for source, or "" when the key was never written. A stored null
     * would still come back as null, since HashMap accepts null values. For example, calling
     * verifierEmailCodeWithEmal before any verify code request sends "" as the request id.
     */
    private String getCodeRequestId(String source) {
        if (requestIdMap.containsKey(source)) {
            return requestIdMap.get(source);
        }
        return "";
    }


    /**
     * Drops every stored request id and token by clearing and then replacing the map;
     * mCodeVerificationEntity is not touched, so its ids survive a release.
     */
    @Override
    public void release() {
        if (requestIdMap != null) {
            requestIdMap.clear();
            requestIdMap = new HashMap<>();
        }

    }


}
