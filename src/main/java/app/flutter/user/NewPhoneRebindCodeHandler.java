/*
 * Asks for a verification code for the new phone during rebinding. It passes area_code, new_phone,
 * seq_id and a use_audio flag to UserModelSdk.getNewPhoneReBindCode, then answers Flutter from the
 * listener callbacks.
 */
package app.flutter.user;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.NewPhoneRebindCodeListener;

import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NewPhoneRebindCodeHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, final MethodChannel.Result result) {

        String area_code = call.argument("area_code");
        String new_phone = call.argument("new_phone");
        String seq_id = call.argument("seq_id");
        Boolean force = call.argument("force");
        // Becomes 1 only when force is true. A missing force argument arrives as null, and the
        // null check keeps it from being unboxed. For example, force=true gives 1, while false or
        // absent gives 0.
        int use_audio = 0;

        if (force != null && force) {
            use_audio = 1;
        }

        UserModelSdk.getInstance().getNewPhoneReBindCode(area_code, new_phone, use_audio, seq_id, new NewPhoneRebindCodeListener() {
            @Override
            public void onError(NvwaError error) {
                // Failures still go through result.success, with the error code and message
                // carried inside the FlutterResponse.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }

        });

    }
}
