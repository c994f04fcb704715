/*
 * Checks the code sent to a new phone during rebinding. It reads area_code, new_phone and code
 * from the call, passes them to UserModelSdk.phoneReBindNewCheck, and answers Flutter from the
 * listener callbacks.
 */
package app.flutter.user;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.NewPhoneRebindListener;

import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NewPhoneRebindCheckHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, final MethodChannel.Result result) {

        String area_code = call.argument("area_code");
        String new_phone = call.argument("new_phone");
        String code = call.argument("code");

        // handle returns before the reply, and result is answered later from the listener. An
        // error is also sent through result.success, wrapped by FlutterResponse.error with the
        // error's code and message, rather than through result.error.
        UserModelSdk.getInstance().phoneReBindNewCheck(area_code, new_phone, code, new NewPhoneRebindListener() {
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
