/*
 * Verifies a code against a phone number through the user SDK and forwards the outcome to Flutter.
 * Area code, phone and code are read by key and passed to verifierPhoneCodeWithPhone. The listener
 * answers with an empty success response or an error response carrying the SDK's code and message.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneVerifierListener;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 校验服务端返回的验证码是否有效
 */
public class CheckVerifyCodeWithPhone implements MethodExecutor{

    /**
     * These keys use camelCase, unlike the snake_case keys of the bind-code executors, so the Dart
     * caller must send exactly these names.
     */
    private static final String KEY_AREA_CODE = "areaCode";
    private static final String KEY_PHONE = "phone";
    private static final String CODE = "code";

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        String areaCode = (String) methodCall.argument(KEY_AREA_CODE);
        String phone = (String) methodCall.argument(KEY_PHONE);
        String code = (String) methodCall.argument(CODE);

        NwFlutterUserSdk.getInstance().verifierPhoneCodeWithPhone(areaCode, phone, code, new PhoneVerifierListener() {
            @Override
            public void onSuccess() {
                // Success carries no payload; the reply only signals that the code was accepted.
                result.success(FlutterResponse.success());
            }

            @Override
            public void onError(NvwaError nvwaError) {
                result.success( FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
