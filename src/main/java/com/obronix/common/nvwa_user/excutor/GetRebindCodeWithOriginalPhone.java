/*
 * Requests the verification code sent to the currently bound phone when changing the bound number.
 * It passes the area code and original number to getOldPhoneReBindCode and reports the listener's
 * outcome to Flutter.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 获取验证码,更换手机号(原手机号)的绑定验证码。
 */
public class GetRebindCodeWithOriginalPhone implements MethodExecutor{

    private static final String KEY_AREA_CODE = "area_code";
    /**
     * The number is read from original_phone, while the new-number executor uses new_phone, so
     * each step of the rebind flow expects its own key.
     */
    private static final String KEY_PHONE_NUM = "original_phone";
    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        String areaCode = (String) methodCall.argument(KEY_AREA_CODE);
        String phoneNum = (String) methodCall.argument(KEY_PHONE_NUM);

        NwFlutterUserSdk.getInstance().getOldPhoneReBindCode(areaCode, phoneNum, new OldPhoneRebindCodeListener() {
            @Override
            public void onSuccess() {
                // No data accompanies success; only the error path carries a code and message.
                result.success(FlutterResponse.success());
            }

            @Override
            public void onError(NvwaError nvwaError) {
                result.success(FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
