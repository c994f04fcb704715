/*
 * Connects a Flutter method call to the face verification SDK and also offers a local ID-number
 * check. openCloudFaceService packs the caller's identity fields into a Bundle and initializes the
 * SDK with it. Only after the login callback succeeds does it start the verification screen on the
 * given activity. Each outcome ends in one reply on the MethodChannel.Result: a map on success, or
 * an error code and description on every failure path. vericyId runs separately and hands the
 * actual rule to IdentifyCardValidate.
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

public class OldFaceVerifyManager {
    public static final String TAG = "OldFaceVerifyManager";

    String compareType = "none";

    public static final String DATA_MODE_NUM = "data_mode_num";
    public static final String DATA_MODE_ACT = "data_mode_act";
    public static final String DATA_MODE_ACT_DESENSE = "data_mode_act_desense";
    public static final String DATA_MODE_REFLECT = "data_mode_reflect";
    public static final String DATA_MODE_REFLECT_DESENSE = "data_mode_reflect_desense";

    public OldFaceVerifyManager() {

    }

    /**
     * Passes straight through to the SDK's initSdk. openCloudFaceService makes its own initSdk
     * call, so this method does not have to run before it.
     */
    public static void init(Context applicationContext, Bundle data, WbCloudFaceVerifyLoginListener loginListener) {
        WbCloudFaceVerifySdk.getInstance().initSdk(applicationContext, data, loginListener);
    }

    /**
     * 校验身份证号
     */
    public static boolean vericyId(String idnum) {
        // Null or empty input is rejected here, before the validator is ever called.
        if (idnum == null || idnum.length() == 0) {
            return false;
        }
        // Lowercase x is changed to uppercase, so an input ending in "002x" is checked as "002X".
        // The comparison below is against this uppercased string.
        if (idnum.contains("x")) {
            idnum = idnum.replace('x', 'X');
        }
        String end = IdentifyCardValidate.validate_effective(idnum);
        // The number is accepted only when validate_effective returns text identical to the
        // uppercased input. Any other returned text counts as invalid.
        if (end.equals(idnum)) {
            return true;
        }

        return false;
    }

    public static void openCloudFaceService(final Activity activity, String orderNo, String appId, String nonce, String sign, String name, String idNo, String bankCard, String phone, String kycCode, String
            isDestry, int type, String clientInfo, String compareType, final MethodChannel.Result methodResult) {
        // The verification mode is GRADE on every call, whatever the other arguments are.
        final FaceVerifyStatus.Mode mode = FaceVerifyStatus.Mode.GRADE;
        Bundle data = new Bundle();
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(orderNo, name, idNo, bankCard, phone, kycCode, isDestry, mode, clientInfo);

        data.putSerializable("inputData", inputData);
        data.putString("colorMode", "white");
        data.putBoolean("videoUpload", true);

        data.putBoolean("playVoice",true);

        data.putString("compareType", compareType);

        Log.e(TAG, "input data prepared");

        // Initialization uses the application context, while the verification screen below is
        // started on the activity itself. The result listener is registered only inside the
        // login-success callback.
        WbCloudFaceVerifySdk.getInstance().initSdk(activity.getApplicationContext(), data, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                Log.i(TAG, "onLoginSuccess");
                WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(activity, new WbCloudFaceVerifyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult result) {
                        if (result != null) {
                            if (result.isSuccess()) {
                                Log.d(TAG, "刷脸成功! liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());
                                Map<String, Object> successResult = new HashMap<>();
                                // These key names and value types are exactly what the Flutter
                                // caller receives in the success map.
                                successResult.put("isSuccess", result.isSuccess());
                                successResult.put("sign", result.getSign());
                                successResult.put("liveRate", result.getLiveRate());
                                successResult.put("similarity", result.getSimilarity());
                                successResult.put("orderNo", result.getOrderNo());
                                successResult.put("userImageString", result.getUserImageString());
                                methodResult.success(successResult);
                            } else {
                                WbFaceError error = result.getError();
                                if (error != null) {
                                    Log.d(TAG, "刷脸失败！domain=" + error.getDomain() + " ;code= " + error.getCode()
                                            + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                                    // A compare-server failure only adds a log line with liveRate
                                    // and similarity. The reply is the same error code and
                                    // description as for any other failure.
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        Log.d(TAG, "对比失败，liveRate=" + result.getLiveRate() + "; similarity=" + result.getSimilarity());
                                    }
                                    methodResult.error(error.getCode(), error.getDesc(), null);
                                } else {
                                    Log.e(TAG, "sdk返回error为空！");
                                    // "-1" is used as the code when the SDK reports a failure
                                    // without an error object, so the Flutter caller still
                                    // receives one reply.
                                    methodResult.error("-1", "刷脸验证失败", null);
                                }
                            }
                        } else {
                            Log.e(TAG, "sdk返回结果为空！");
                            // A null result from the SDK is answered the same way as a failure
                            // that has no error object.
                            methodResult.error("-1", "刷脸验证失败", null);
                        }
                    }
                });
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                Log.i(TAG, "onLoginFailed!");
                if (error != null) {
                    Log.d(TAG, "登录失败！domain=" + error.getDomain() + " ;code= " + error.getCode()
                            + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                    // A login failure replies through the same MethodChannel.Result, so the
                    // verification screen is never started and the caller still gets an answer.
                    methodResult.error(error.getCode(), error.getDesc(), null);
                } else {
                    Log.e(TAG, "sdk返回error为空！");
                    methodResult.error("-1", "登录刷脸失败", null);
                }
            }
        });
    }
}
