/*
 * Binds a phone number to the account by passing area_code, phone_num and code from the call to
 * UserModelSdk.phoneBind. The listener's outcome becomes either an empty success or an error
 * response.
 */
package app.flutter.user;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.PhoneBindListener;

import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class PhoneBindHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, final MethodChannel.Result result) {

        String area_code = call.argument("area_code");

        String phone_num = call.argument("phone_num");

        String code = call.argument("code");

        // handle returns before the reply, and result is answered later from one of the two
        // listener methods.
        UserModelSdk.getInstance().phoneBind(area_code, phone_num, code, new PhoneBindListener() {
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
