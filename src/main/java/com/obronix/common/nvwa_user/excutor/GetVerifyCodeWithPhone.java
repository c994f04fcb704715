/*
 * Requests a phone verification code through getVerifyCodeWithPhone using the camelCase areaCode
 * and phone arguments. It answers Flutter through the same PhoneLoginCodeListener type that
 * GetPhoneLoginCode uses.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 获取手机验证码。
 */
public class GetVerifyCodeWithPhone implements MethodExecutor{

    private static final String KEY_AREA_CODE = "areaCode";
    private static final String KEY_PHONE = "phone";

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        String areaCode = (String) methodCall.argument(KEY_AREA_CODE);
        String phone = (String) methodCall.argument(KEY_PHONE);

        NwFlutterUserSdk.getInstance().getVerifyCodeWithPhone(areaCode, phone, new PhoneLoginCodeListener() {
            @Override
            public void onSuccess() {
                // Success carries no data; CheckVerifyCodeWithPhone reads the same areaCode and
                // phone keys, plus code, to verify it.
                result.success(FlutterResponse.success());
            }

            @Override
            public void onError(NvwaError nvwaError) {
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
