/*
 * Asks the SDK to send a verification code for binding a phone number. It reads the area code and
 * number from the call and replies to Flutter when the listener reports success or failure.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneBindCodeListener;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 获取手机号的绑定验证码。
 */
public class GetPhoneBindCode implements MethodExecutor{
    /**
     * These snake_case keys differ from the camelCase areaCode and phone used by the login-check
     * executors; the Dart side must match each executor's own names.
     */
    private static final String KEY_AREA_CODE = "area_code";
    private static final String KEY_PHONE_NUM = "phone_num";

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        String areaCode = (String) methodCall.argument(KEY_AREA_CODE);
        String phoneNum = (String)methodCall.argument(KEY_PHONE_NUM);
        NwFlutterUserSdk.getInstance().getPhoneBindCode(areaCode, phoneNum, new PhoneBindCodeListener() {
            @Override
            public void onSuccess() {
                // Success only means the code request was accepted; the code itself is never
                // returned to Flutter.
                result.success(FlutterResponse.success());
            }

            @Override
            public void onError(NvwaError nvwaError) {
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
