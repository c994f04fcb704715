/*
 * Logs in with a phone number and verification code: area_code, phone_num and code go to
 * UserModelSdk.loginByPhone. On success, the user model's JSON is parsed into a HashMap and
 * returned to Flutter.
 */
package app.flutter.user;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.PhoneLoginListener;

import app.user.model.UserExtraModel;
import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class PhoneLoginHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, final MethodChannel.Result result) {

        String area_code = call.argument("area_code");

        String phone_num = call.argument("phone_num");

        String code = call.argument("code");

        UserModelSdk.getInstance().loginByPhone(area_code, phone_num, code, new PhoneLoginListener<UserExtraModel>() {
            @Override
            public void onNewData(UserExtraModel model) {
                // Turning model.json into a string and parsing it with NwGson lets the user fields
                // reach Flutter as a plain map rather than a Java object.
                HashMap data = NwGson.get().fromJson(model.json.toString(), HashMap.class);
                result.success(FlutterResponse.success(data));
            }

            @Override
            public void onError(NvwaError error) {
                // Failures come back as an error FlutterResponse sent through result.success.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });

    }
}
