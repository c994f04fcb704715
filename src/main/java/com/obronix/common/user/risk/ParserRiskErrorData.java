/*
 * Routes a failed network response either into a risk-clearance flow or back to the caller as a
 * plain error. parserErrorData handles code 633 by building a whitewash request from the parsed
 * error body, and code 640 with a slider check; on success the caller gets tokens in a
 * RiskResultEntity. parserOldErrorData handles only 633 and, on success, returns a user model
 * parsed from the same body. getWhitewashRequest chooses the request type from the risk info's
 * manner, and only when the matching bundle is present. Any other code, missing bundle or
 * unparseable body falls back to onError with the response's own code and message. All callback
 * deliveries here go through NvwaUserThreadUtils.runOnMainThread.
 */
package com.obronix.common.user.risk;

import com.wellara.ikrisk.IKRisk;
import com.wellara.ikrisk.verification.ext.tongdun.verifier.TongDunSlideVerifier;
import com.wellara.ikrisk.verification.ext.tongdun.verifier.TongDunSlideVerifyCallback;
import com.wellara.ikrisk.whitewash.ext.iksms.config.IKSmsWhitewashRequest;
import com.wellara.ikrisk.whitewash.ext.tongdun.config.TongDunWhitewashRequest;
import com.wellara.ikrisk.whitewash.ext.txface.config.TxFaceWhitewashRequest;
import com.wellara.ikrisk.whitewashing.abstraction.WhitewashCallback;
import com.wellara.ikrisk.whitewashing.abstraction.WhitewashRequest;
import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.user.api.NvwaUserModel;
import com.obronix.common.user.api.UserSDK;
import com.obronix.common.user.util.NvwaUserThreadUtils;
import com.obronix.common.user.util.Utils;
import com.obronix.nvwahttp.base.RspMeta;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

/**
 * 解析风控信息
 */

public class ParserRiskErrorData {

    /**
     * The one shared instance; the class has no other fields, so concurrent calls share no state
     * through it.
     */
    public static final ParserRiskErrorData sInstance = new ParserRiskErrorData();

    public static ParserRiskErrorData getInstance() {
        return sInstance;
    }

    /**
     * Private, so getInstance or sInstance is the only way to obtain the object.
     */
    private ParserRiskErrorData() {
    }


    /**
     * The response and callback are dereferenced, so neither may be null. Paths that need no SDK
     * call report onError at once; whitewash and slider paths report later, when the SDK invokes
     * its callback.
     */
    public void parserErrorData(final RxNetResponse<?> response, final RiskVerificationCallback riskVerificationCallback) {

        // Without the risk bundle nothing is parsed, and even 633 or 640 goes straight back as a
        // plain error.
        if(!Utils.hasBundleRisk()){
            riskVerificationCallback(response,riskVerificationCallback);
            return;
        }

        RspMeta rspMeta = response.getRspMeta();
        // "{}" stands in when the metadata is absent so the parser still gets a JSON object; a
        // null ErrorDataEntity is still guarded against below.
        String extraData = rspMeta != null ? rspMeta.originStr : "{}";
        final ErrorDataEntity errorDataEntity = ErrorDataEntity.fromNetResponse(extraData);

        switch (response.getCode()) {
            /**
             * 触发风控
             */
            case 633: {
                IKLog.e(UserSDK.TAG, "[parserErrorData] 触发了风控");
                // A request is built only if both the entity and its riskInfo parsed;
                // getWhitewashRequest can also return null, and every null leads to the plain
                // error in the else branch.
                WhitewashRequest whitewashRequest = errorDataEntity != null && errorDataEntity.riskInfo != null
                        ? getWhitewashRequest(errorDataEntity.uid, errorDataEntity.sid, errorDataEntity.riskInfo)
                        : null;

                if (whitewashRequest != null) {
                    IKRisk.getInstance().whitewash(whitewashRequest, new WhitewashCallback() {
                        @Override
                        public void onSuccess() {
                            // 风控洗白成功
                            NvwaUserThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only requestToken is copied in this branch; box, tdToken and
                                    // changeCheckType stay null on a whitewash success.
                                    RiskResultEntity entity = new RiskResultEntity();
                                    if (errorDataEntity != null) {
                                        entity.requestToken = errorDataEntity.requestToken;
                                    }
                                    riskVerificationCallback.onSuccess(entity);
                                    IKLog.e(UserSDK.TAG, "[parserErrorData] 风控洗白成功");
                                }
                            });
                        }

                        @Override
                        public void onFailed(final int errorCode, final String errorMsg) {
                            //风控洗白失败
                            NvwaUserThreadUtils.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The caller sees the whitewash SDK's code and message here,
                                    // not the original 633 from the response.
                                    riskVerificationCallback.onError(errorCode, errorMsg);
                                    IKLog.e(UserSDK.TAG, "[parserErrorData] 风控洗白失败" + ", errorCode = " + errorCode + ", errorMessage = " + errorMsg);
                                }
                            });

                        }
                    });
                } else {
                    riskVerificationCallback(response, riskVerificationCallback);
                }
                break;
            }
            /**
             * 防爆
             */
            case 640: {
                IKLog.e(UserSDK.TAG, "[parserErrorData] 防爆");
                // Two gates apply: the Tongdun verifier bundle must be present and the verifier
                // must be found; if either fails, the 640 is reported as a plain error.
                if (Utils.hasBundleVerifierTongdun()) {
                    TongDunSlideVerifier tongDunSlideVerifier = IKRisk.getInstance().findManMachineVerifier(TongDunSlideVerifier.class);
                    if (tongDunSlideVerifier != null) {

                        tongDunSlideVerifier.verify(new TongDunSlideVerifyCallback() {
                            @Override
                            public void onSuccess(final String blackbox, final String token) {
                                NvwaUserThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The slider supplies box and tdToken; requestToken and
                                        // changeCheckType come from the parsed error body and
                                        // remain null when that body did not parse.
                                        RiskResultEntity entity = new RiskResultEntity();
                                        entity.box = blackbox;
                                        entity.tdToken = token;

                                        if (errorDataEntity != null) {
                                            entity.requestToken = errorDataEntity.requestToken;
                                            entity.changeCheckType = errorDataEntity.changeCheckType;
                                        }

                                        riskVerificationCallback.onSuccess(entity);
                                        IKLog.e(UserSDK.TAG, "[parserErrorData] 防爆成功 box: %s token：%s", blackbox, token);
                                    }
                                });
                            }

                            @Override
                            public void onFailed(final int errorCode, final String errorMsg) {
                                NvwaUserThreadUtils.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        riskVerificationCallback.onError(errorCode, errorMsg);
                                        // The message text says netError, but it logs the slider
                                        // verifier's failure code and message.
                                        IKLog.e(UserSDK.TAG, "[parserErrorData] netError, errorCode = " + errorCode + ", errorMessage = " + errorMsg);
                                    }
                                });
                            }
                        });
                    } else {
                        riskVerificationCallback(response, riskVerificationCallback);
                    }
                } else {
                    riskVerificationCallback(response, riskVerificationCallback);
                }
                break;
            }
            default: {
                riskVerificationCallback(response, riskVerificationCallback);
                break;
            }
        }
    }


    /**
     * The two overloads differ only in callback type, so the compiler picks this one for
     * RiskVerificationCallback. It reports the response's own code and message.
     */
    private void riskVerificationCallback(final RxNetResponse<?> response, final RiskVerificationCallback riskVerificationCallback) {
        NvwaUserThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                riskVerificationCallback.onError(response.getCode(), response.getErrorMessage());
                IKLog.e(UserSDK.TAG, "[parserErrorData], errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage()
                );
            }
        });
    }

    /**
     * Same as the overload above but for RiskWhitewashCallback, logged under the
     * parserOldErrorData tag.
     */
    private void riskVerificationCallback(final RxNetResponse<?> response, final RiskWhitewashCallback riskWhitewashCallback) {
        NvwaUserThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                riskWhitewashCallback.onError(response.getCode(), response.getErrorMessage());
                IKLog.e(UserSDK.TAG, "[parserOldErrorData], errorCode = " + response.getCode() + ", errorMessage = " + response.getErrorMessage()
                );
            }
        });
    }


    /**
     * Unlike parserErrorData, the bundle check sits inside case 633, and there is no 640 handling,
     * so 640 takes the default plain-error path. Success returns the parsed model rather than a
     * token entity.
     */
    public <T extends NvwaUserModel> void parserOldErrorData(final RxNetResponse<?> response,
                                                             final Class<T> clazz,
                                                             final RiskWhitewashCallback riskWhitewashCallback) {
        switch (response.getCode()) {
            /**
             * 触发风控
             */
            case 633: {
                if (Utils.hasBundleRisk()) {
                    RspMeta rspMeta = response.getRspMeta();
                    String extraData = rspMeta != null ? rspMeta.originStr : "{}";
                    final RiskInfoEntity riskInfoEntity = RiskInfoEntity.fromNetResponse(extraData);
                    // The body is parsed into clazz, and the cast to T is unchecked. The uid and
                    // sid for the whitewash request come from this model, so both it and
                    // riskInfoEntity must parse.
                    final T resultModel = (T) Utils.parseUser(extraData, clazz);

                    // If either parse result is null, the else branch logs that the service data
                    // was abnormal and reports the plain error.
                    if (riskInfoEntity != null && resultModel != null) {
                        WhitewashRequest whitewashRequest =
                                getWhitewashRequest(resultModel.uid, resultModel.sid, riskInfoEntity);

                        IKLog.e(UserSDK.TAG, "[parserOldErrorData] 账号触发了风控");
                        if (whitewashRequest != null) {
                            IKRisk.getInstance().whitewash(whitewashRequest, new WhitewashCallback() {
                                @Override
                                public void onSuccess() {
                                    // 风控洗白成功
                                    NvwaUserThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The model parsed before the whitewash started is
                                            // handed back as is; no new request is made after
                                            // clearance.
                                            riskWhitewashCallback.onSuccess(resultModel);
                                            IKLog.e(UserSDK.TAG, "[parserOldErrorData] 洗白成功");
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(final int errorCode, final String errorMsg) {
                                    //风控洗白失败
                                    NvwaUserThreadUtils.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            riskWhitewashCallback.onError(errorCode, errorMsg);
                                            IKLog.e(UserSDK.TAG, "[parserOldErrorData], errorCode = " + errorCode + ", errorMessage = " + errorMsg);
                                        }
                                    });

                                }
                            });
                        } else {
                            riskVerificationCallback(response, riskWhitewashCallback);
                        }
                    } else {
                        IKLog.e(UserSDK.TAG, "[parserOldErrorData] 账号触发了风控，但是服务返回数据异常");
                        riskVerificationCallback(response, riskWhitewashCallback);
                    }


                } else {
                    riskVerificationCallback(response, riskWhitewashCallback);
                }
                break;
            }
            default: {
                riskVerificationCallback(response, riskWhitewashCallback);
                break;
            }
        }

    }

    /**
     * Maps the risk info's whiteWashName to a request. SMS carries region, encrypted phone and
     * phone text, while slider and face carry only the event type. For example,
     * VerifyManner.SLIDER with the Tongdun whitewash bundle yields TongDunWhitewashRequest(uid,
     * sid, eventType); without that bundle it breaks out and returns null.
     */
    private WhitewashRequest getWhitewashRequest(long uid, String sid, RiskInfoEntity riskInfoEntity) {
        switch (riskInfoEntity.whiteWashName) {
            //  sms（短信）
            case VerifyManner.SMS:
                if (Utils.hasBundleWhitewashSms()) {
                    return new IKSmsWhitewashRequest(uid,
                            sid,
                            riskInfoEntity.eventType,
                            riskInfoEntity.regin,
                            riskInfoEntity.encryptPhone,
                            riskInfoEntity.phoneText);
                }
                // Break instead of falling through, so a missing SMS bundle never tries the slider
                // or face request.
                break;
            case VerifyManner.SLIDER:
                if (Utils.hasBundleWhitewashTongDun()) {
                    // 滑块（同盾）
                    return new TongDunWhitewashRequest(uid, sid, riskInfoEntity.eventType);
                }
                break;
            case VerifyManner.TENCENT_FACE:
                if (Utils.hasBundleWhitewashTxFace()) {
                    // TxFace 腾讯脸部识别
                    return new TxFaceWhitewashRequest(uid, sid, riskInfoEntity.eventType);
                }
                break;
        }

        // Null means there is no usable route, either because the manner is unmatched or its
        // bundle is absent; both callers then report the plain error.
        return null;
    }

}
