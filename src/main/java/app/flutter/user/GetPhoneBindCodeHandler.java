/*
 * Requests a verification code for binding a phone number. The area code and number are read from
 * the call's arguments and passed to UserModelSdk. The listener then replies with an empty success
 * map or an error map of code and message, both via result.success.
 */
package app.flutter.user;

import app.user.model.UserModelSdk;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneBindCodeListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 获取手机号绑定验证码
 */
public class GetPhoneBindCodeHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // A missing key makes argument return null, which is passed on unchecked; a value that is
        // not a String makes the cast throw.
        String areaCode = (String) call.argument("area_code");
        String phone = (String) call.argument("phone_num");
        UserModelSdk.getInstance().getPhoneBindCode(areaCode, phone, new PhoneBindCodeListener() {
            @Override
            public void onError(NvwaError error) {
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
