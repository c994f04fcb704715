/*
 * Checks a new phone number for rebinding: the area code, new number and code from the call go to
 * the user SDK, and its listener replies when the SDK finishes. Success sends an empty success
 * response. Failure sends the SDK error code and message, also through result.success, so Dart
 * reads the outcome from the payload.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.NewPhoneRebindListener;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class RebindCheckWithNewPhone implements MethodExecutor {
    private static final String KEY_AREA_CODE = "area_code";
    /**
     * The number is read from the new_phone key, not from phone_num as in phone login.
     */
    private static final String KEY_PHONE_NUM = "new_phone";
    private static final String KEY_CODE = "code";


    @Override
    public void execute(MethodCall methodCall, final MethodChannel.Result result) {
        String areaCode = methodCall.argument(KEY_AREA_CODE);
        String newPhone = methodCall.argument(KEY_PHONE_NUM);
        String code = methodCall.argument(KEY_CODE);

        NwFlutterUserSdk.getInstance().phoneReBindNewCheck(areaCode, newPhone, code, new NewPhoneRebindListener() {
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
