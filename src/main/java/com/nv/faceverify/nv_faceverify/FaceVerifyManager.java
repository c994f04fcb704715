/*
 * Bridges a Flutter method call to the Tencent cloud face verification SDK. openCloudFaceService
 * packs the call's parameters into a Bundle and logs in to the SDK with initSdk. Only after a
 * successful login does it start face capture on the given activity. The outcome goes back through
 * the MethodChannel.Result, as a map on success or as an error code and message on failure.
 * vericyId is a separate, synchronous ID number check built on IdentifyCardValidate, and init is a
 * thin pass-through to initSdk for callers that build their own Bundle.
 */
package com.nv.faceverify.nv_faceverify;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 人脸识别管理类，负责与sdk交互
 */

public class FaceVerifyManager {

    public static final String TAG = "FaceVerifyManager";

    public static final String DATA_MODE_REFLECT_DESENSE = "data_mode_reflect_desense";
    public static final String DATA_MODE_ACT_DESENSE = "data_mode_act_desense";
    public static final String DATA_MODE_NUM = "data_mode_num";
    public static final String DATA_MODE_REFLECT = "data_mode_reflect";
    public static final String DATA_MODE_ACT = "data_mode_act";

    String compareType = "none";

    /**
     * Passes the context, bundle and listener straight to the SDK singleton; login success or
     * failure arrives through the listener.
     */
    public static void init(Context context, Bundle bundle, WbCloudFaceVerifyLoginListener listener) {
        WbCloudFaceVerifySdk.getInstance().initSdk(context, bundle, listener);
    }

    // 验证身份证合规性
    public static boolean vericyId(String idCard) {
        // Null or empty input is rejected before any normalization.
        if (idCard == null || idCard.length() == 0) return false;
        String tmpIdCard = idCard;
        // Lowercase x is turned into X so that an ID ending in x is checked in the same form as
        // one ending in X, e.g. "...123x" is checked as "...123X".
        if (tmpIdCard.contains("x"))
            tmpIdCard = tmpIdCard.replace('x', 'X');

        // The number counts as valid only when the validator returns exactly the normalized input
        // string; any other returned string makes the method return false.
        String tmpVld = IdentifyCardValidate.validate_effective(tmpIdCard);
        if (tmpVld.equals(tmpIdCard)) {
            return true;
        }
        return false;
    }

    public static void openCloudFaceService(Activity activity,
                                            String faceId,
                                            String userName,
                                            String idType,
                                            String idNo,
                                            String orderNo,
                                            String appId,
                                            String version,
                                            String nonce,
                                            String userId,
                                            String sign,
                                            int modeCode,
                                            String keyLicence,
                                            String changeCompareType,
                                            final MethodChannel.Result methodResult) {
        // Every call uses the GRADE mode.
        FaceVerifyStatus.Mode faceMode = FaceVerifyStatus.Mode.GRADE;
        // 设置sdk启动参数信息
        Bundle bundle = new Bundle();

        // 预配置
        WbCloudFaceVerifySdk.InputData inputData = null;

        // Both accepted compareType values build the same InputData. Any value other than "none"
        // or "idCard" leaves inputData null, and a null compareType throws NullPointerException at
        // equals.
        if (changeCompareType.equals("none")) {
            inputData = new WbCloudFaceVerifySdk.InputData(
                faceId,
                orderNo,
                appId,
                version,
                nonce,
                userId,
                sign,
                faceMode,
                keyLicence);
        } else if (changeCompareType.equals("idCard")) {
            inputData = new WbCloudFaceVerifySdk.InputData(
                faceId,
                orderNo,
                appId,
                version,
                nonce,
                userId,
                sign,
                faceMode,
                keyLicence);
        }
        // The SDK reads its start parameters from this Bundle, which initSdk consumes below.
        bundle.putSerializable("inputData", inputData);

        bundle.putString("colorMode", "white");
        bundle.putBoolean("videoUpload", true);
        bundle.putBoolean("playVoice", true);

        // 比对类型
        bundle.putString("compareType", changeCompareType);


        // Login is asynchronous, so verification can only start from onLoginSuccess. methodResult
        // is answered from exactly one branch of one of the two callbacks, as a Flutter Result
        // expects a single reply.
        WbCloudFaceVerifySdk.getInstance().initSdk(activity.getApplicationContext(), bundle, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "onLoginSuccess");
                // The face capture UI runs on the caller's activity, not on the application
                // context used for login.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(activity, new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        if (result != null) {
                            if (result.isSuccess()) {
                                Log.d(TAG, "刷脸成功! liveRate="
                                        + result.getLiveRate() + "; similarity=" + result.getSimilarity());

                                // Success payload sent back to the Dart side, with values passed
                                // through from the SDK result.
                                Map<String, Object> map = new HashMap<>();
                                map.put("isSuccess", result.isSuccess());
                                map.put("sign", result.getSign());
                                map.put("liveRate", result.getLiveRate());
                                map.put("similarity", result.getSimilarity());
                                map.put("orderNo", result.getOrderNo());
                                map.put("userImageString", result.getUserImageString());

                                methodResult.success(map);

                            } else {
                                WbFaceError error = result.getError();
                                if (error != null) {
                                    Log.d(TAG, "刷脸失败！" + "domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());


                                    // A comparison-server failure only adds a log line with the
                                    // scores; it is still reported as an ordinary error below.
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        Log.d(TAG, "对比失败，liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());
                                    }

                                    methodResult.error(error.getCode(), error.getDesc(), null);
                                } else {
                                    Log.e(TAG, "sdk返回error为空！");
                                    // A missing error object, like a missing result below, is
                                    // reported with the fixed code "-1" so the Dart side still
                                    // receives a reply.
                                    methodResult.error("-1", "刷脸验证失败", null);
                                }
                            }
                        } else {
                            Log.e(TAG, "sdk返回结果为空！");
                            methodResult.error("-1", "刷脸验证失败", null);
                        }
                        // release runs after every finished verification, whichever branch
                        // answered methodResult.
                        WbCloudFaceVerifySdk.getInstance().release();
                    }
                });

            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                Log.i(TAG, "onLoginFailed!");
                // 登录失败的逻辑
                if (error != null) {
                    Log.d(TAG, "登录失败！" + "domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());

                    // Login failures are answered here and never reach startWbFaceVerifySdk.
                    methodResult.error(error.getCode(), error.getDesc(), null);
                } else {
                    Log.e(TAG, "sdk返回error为空！");
                    methodResult.error("-1", "登录刷脸失败", null);
                }

            }
        });

    }
}
