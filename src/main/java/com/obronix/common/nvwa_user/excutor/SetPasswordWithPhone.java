/*
 * Sets a password for a phone account: the area code, phone and password from the call go to the
 * user SDK. Its listener replies with an empty success response or with the SDK error code and
 * message, both through result.success.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhonePwdListener;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class SetPasswordWithPhone implements MethodExecutor {
    /**
     * These keys are camelCase (areaCode, phone), unlike the snake_case keys that the phone login
     * and rebind handlers read, so the Dart caller must send them in this form.
     */
    private static final String KEY_AREA_CODE = "areaCode";
    private static final String KEY_PHONE = "phone";
    private static final String PASSWORD = "password";

    @Override
    public void execute(MethodCall methodCall, final MethodChannel.Result result) {
        String areaCode = methodCall.argument(KEY_AREA_CODE);
        String phone = methodCall.argument(KEY_PHONE);
        String password = methodCall.argument(PASSWORD);

        NwFlutterUserSdk.getInstance().setPasswordWithPhone(areaCode, phone, password, new PhonePwdListener() {
            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }

            @Override
            public void onError(NvwaError e) {
                result.success(FlutterResponse.error(e.errorCode, e.errorMessage));
            }
        });
    }
}
