/*
 * Bridges a Flutter method-channel call to the face-verification SDK and answers it with the
 * outcome. It maps the integer verify mode to an SDK mode and packs the caller's credentials plus
 * fixed UI options into a Bundle. It then initializes the SDK, which logs in, and only on login
 * success starts verification on the given activity. The captured Result is answered
 * asynchronously, after startFaceVerify has returned: with a map of result fields on success, or
 * with an error code and message on any failure.
 */
package app.faceverify;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.tools.WbCloudFaceVerifySdk;
import com.webank.facelight.ui.FaceVerifyStatus;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Face verification manager
 */
public class LegacyFaceVerify {

    /**
     * Start face verification
     *
     * @param activity     Current page
     * @param freefaceType Not used
     * @param verifyMode   Verification mode: 0: reflection mode, 2: number mode, otherwise action mode
     * @param compareType  Comparison type passed to the SDK
     * @param result       Channel result that receives the verification outcome
     */
    public static void startFaceVerify(final Activity activity, final String freefaceType,
                                       final String userName, final String idCard,
                                       final String orderNo, final String appId,
                                       final String openApiAppId, final String version,
                                       final String openApiNonce, final String openApiSign,
                                       final String faceIdType, final int verifyMode,
                                       final String faceId, final String compareType,
                                       final MethodChannel.Result result) {
        // Starting from ACT means any verifyMode other than 0, 1 or 2 (for example 5) also gets
        // action mode, so the branch for 1 only restates the default.
        FaceVerifyStatus.Mode mWebankMode = FaceVerifyStatus.Mode.ACT;
        if (verifyMode == 0) {
            mWebankMode = FaceVerifyStatus.Mode.REFLECTION;
        } else  if (verifyMode == 1) {
            mWebankMode = FaceVerifyStatus.Mode.ACT;
        } else if (verifyMode == 2) {
            mWebankMode = FaceVerifyStatus.Mode.NUM;
        }


        // The SDK reads these options from the Bundle by string key, so key spellings must match
        // what it expects.
        Bundle data = new Bundle();
        // Arguments follow the InputData constructor's order; freefaceType is not passed anywhere.
        WbCloudFaceVerifySdk.InputData inputData = new WbCloudFaceVerifySdk.InputData(userName, idCard,
                orderNo, appId, openApiAppId, version, openApiNonce,openApiSign,
                faceIdType, mWebankMode,faceId);
        data.putSerializable("inputData", inputData);
        data.putBoolean("showSuccessPage", true); // Whether it automatically displays success page
        data.putBoolean("showFailPage", true);    // Whether it automatically displays failure page
        data.putString("colorMode", "white");  // Interface skin dark or light color
        data.putBoolean("videoUpload", true);//Whether to upload the liveness video
        data.putBoolean("enableCloseEyes", false);     //Whether it needs detection of eye closure
        data.putBoolean("playVoice", true);           //Whether it uses voice
        // compareType is forwarded unchanged, so a null from the caller is stored as null.
        data.putString("compareType", compareType);

        Log.e("OldFaceVerifyManager", "input data prepared");

        // init receives the application context, while the activity itself is kept for the later
        // start call that shows the verification UI.
        WbCloudFaceVerifySdk.getInstance().init(activity.getApplicationContext(), data, new WbCloudFaceVeirfyLoginListner() {

            /**Login succeeded, start the verification
             */
            @Override
            public void onLoginSuccess() {
                Log.i("OldFaceVerifyManager", "onLoginSuccess");

                // Verification can begin only after login has succeeded, so the captured activity
                // must still be usable when this callback fires.
                WbCloudFaceVerifySdk.getInstance().startWbFaceVeirifySdk(activity, new WbCloudFaceVeirfyResultListener() {
                    @Override
                    public void onFinish(WbFaceVerifyResult wbFaceVerifyResult) {
                        if (wbFaceVerifyResult != null) {
                            if (wbFaceVerifyResult.isSuccess()) {
                                Log.d("OldFaceVerifyManager", "刷脸成功!");
                                // isSuccess is always true on this branch; the keys become the map
                                // keys seen by the Dart caller.
                                Map map = new HashMap();
                                map.put("isSuccess", wbFaceVerifyResult.isSuccess());
                                map.put("sign", wbFaceVerifyResult.getSign());
                                map.put("liveRate", wbFaceVerifyResult.getLiveRate());
                                map.put("similarity", wbFaceVerifyResult.getSimilarity());
                                map.put("orderNo", wbFaceVerifyResult.getOrderNo());
                                map.put("userImageString", wbFaceVerifyResult.getUserImageString());
                                result.success(map);
                            } else {
                                WbFaceError error = wbFaceVerifyResult.getError();
                                if (error != null) {
                                    Log.d("OldFaceVerifyManager", "刷脸失败！" + "domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                                    // For errors from the comparison server, liveRate and
                                    // similarity are logged as well, because a result exists
                                    // despite the failure.
                                    if (error.getDomain().equals("WBFaceErrorDomainCompareServer")) {
                                        Log.d("OldFaceVerifyManager", "对比失败，" + "liveRate=" + wbFaceVerifyResult.getLiveRate() + "; similarity=" + wbFaceVerifyResult.getSimilarity());
                                    }
                                    // The SDK's code and description become the channel error code
                                    // and message, with no details object.
                                    result.error(error.getCode(), error.getDesc(), null);
                                } else {
                                    Log.e("OldFaceVerifyManager", "sdk返回error为空！");
                                    // The fallback code "-1" is used whenever the SDK gives no
                                    // error object; the same code is used below for a null result
                                    // and for a login failure without an error, so every path
                                    // replies exactly once.
                                    result.error("-1", "刷脸验证失败", null);
                                }
                            }
                        } else {
                            Log.e("OldFaceVerifyManager", "sdk返回结果为空！");
                            result.error("-1", "刷脸验证失败", null);
                        }
                    }
                });
            }

            /**Login failed processing
             @param error          error information
             */
            @Override
            public void onLoginFailed(WbFaceError error) {
                Log.i("OldFaceVerifyManager", "onLoginFailed!");
                if (error != null) {
                    Log.d("OldFaceVerifyManager", "登录失败！" + "domain=" + error.getDomain() + " ;code= " + error.getCode() + " ;desc=" + error.getDesc() + ";reason=" + error.getReason());
                    // A failed login ends the call here, and verification is never started.
                    result.error(error.getCode(), error.getDesc(), null);
                } else {
                    Log.e("OldFaceVerifyManager", "sdk返回error为空！");
                    result.error("-1", "登录刷脸失败", null);
                }
            }
        });
    }
}
