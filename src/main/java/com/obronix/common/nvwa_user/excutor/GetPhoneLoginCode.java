/*
 * Requests a login verification code for a phone number through getPhoneLoginCode and relays the
 * result to Flutter. Area code and number come from the area_code and phone_num arguments. The
 * listener answers with an empty success map or an error map.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class GetPhoneLoginCode implements MethodExecutor{

    private static final String KEY_AREA_CODE = "area_code";
    private static final String KEY_PHONE_NUM = "phone_num";
    /**
     * 获取手机登陆的验证码.
     *
     */
    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        // Both casts throw ClassCastException if Dart sends a non-string value, such as a number
        // for the phone; a missing key just yields null.
        String areaCode = (String) methodCall.argument(KEY_AREA_CODE);
        String phoneNum = (String)methodCall.argument(KEY_PHONE_NUM);
        NwFlutterUserSdk.getInstance().getPhoneLoginCode(areaCode, phoneNum, new PhoneLoginCodeListener() {
            @Override
            public void onSuccess() {
                Map<String, Object> map = FlutterResponse.success();
                result.success(map);
            }

            @Override
            public void onError(NvwaError nvwaError) {
                // Errors travel through result.success rather than result.error, matching the
                // other executors so Dart parses one reply shape.
                Map<String, Object> map = FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage);
                result.success(map);
            }
        });
    }
}
