// Stand-in for the Tencent cloud face SDK (huiyansdkface, not served): a plain stand-in that lets the code run.
// initSdk logs in when the input data is complete and refuses it otherwise; there is no camera and no face here,
// so a verification always ends unverified (like a billing stand-in that answers unpaid). Answers come on the main
// thread, as the SDK's do.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile InputData loggedIn;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, final WbCloudFaceVerifyLoginListener listener) {
        final InputData input = data == null ? null : (InputData) data.getSerializable("inputData");
        final String missing = input == null ? "inputData" : input.firstMissing();
        main.post(() -> {
            if (missing != null) {
                listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "PARAMS_MISSING",
                        "传入参数有误", missing + " is empty"));
            } else {
                loggedIn = input;
                listener.onLoginSuccess();
            }
        });
    }

    public void startWbFaceVerifySdk(Context context, final WbCloudFaceVerifyResultListener listener) {
        final InputData input = loggedIn;
        main.post(() -> {
            if (input == null) {
                listener.onFinish(new WbFaceVerifyResult(false, null, null, null, null, null,
                        new WbFaceError("WBFaceErrorDomainParams", "NOT_LOGGED_IN", "未登录", "initSdk has not succeeded")));
                return;
            }
            listener.onFinish(new WbFaceVerifyResult(false, null, null, null, input.orderNo, null,
                    new WbFaceError("WBFaceErrorDomainNativeProcess", "NO_FACE", "未检测到人脸",
                            "stand-in: no camera, no face seen")));
        });
    }

    public void release() {
        loggedIn = null;
    }

    public static class InputData implements Serializable {
        final String faceId;
        final String orderNo;
        final String appId;
        final String version;
        final String nonce;
        final String userId;
        final String sign;
        final FaceVerifyStatus.Mode mode;
        final String keyLicence;

        public InputData(String faceId, String orderNo, String appId, String version, String nonce, String userId,
                         String sign, FaceVerifyStatus.Mode mode, String keyLicence) {
            this.faceId = faceId;
            this.orderNo = orderNo;
            this.appId = appId;
            this.version = version;
            this.nonce = nonce;
            this.userId = userId;
            this.sign = sign;
            this.mode = mode;
            this.keyLicence = keyLicence;
        }

        String firstMissing() {
            String[] names = {"faceId", "orderNo", "appId", "version", "nonce", "userId", "sign", "keyLicence"};
            String[] values = {faceId, orderNo, appId, version, nonce, userId, sign, keyLicence};
            for (int i = 0; i < names.length; i++) {
                if (TextUtils.isEmpty(values[i])) {
                    return names[i];
                }
            }
            return mode == null ? "mode" : null;
        }

        @Override
        public String toString() {
            return "InputData{faceId=" + faceId + ", orderNo=" + orderNo + ", appId=" + appId + ", version=" + version
                    + ", userId=" + userId + ", mode=" + mode + "}";
        }
    }
}
