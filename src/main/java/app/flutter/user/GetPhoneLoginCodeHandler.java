/*
 * Asks UserModelSdk to send a login verification code to the phone given by the area_code and
 * phone_num arguments. handle returns immediately, and the reply is sent later from the listener:
 * an empty success map on success, or an error map of the error's code and message on failure.
 */
package app.flutter.user;

import app.user.model.UserModelSdk;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneLoginCodeListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 获取手机号登录验证码
 */
public class GetPhoneLoginCodeHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        // Same argument keys as the bind-code request; neither value is checked here before being
        // passed on.
        String areaCode = (String) call.argument("area_code");
        String phone = (String) call.argument("phone_num");
        UserModelSdk.getInstance().getPhoneLoginCode(areaCode, phone, new PhoneLoginCodeListener() {
            @Override
            public void onError(NvwaError error) {
                Map<String, Object> errorResp = FlutterResponse.error(error.errorCode, error.errorMessage);
                result.success(errorResp);
            }

            @Override
            public void onSuccess() {
                Map<String, Object> response = FlutterResponse.success();
                result.success(response);
            }
        });
    }
}
