/*
 * Asks UserModelSdk to send a verification code to the original phone, using area_code and
 * original_phone from the call. It answers Flutter once the listener reports back.
 */
package app.flutter.user;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.OldPhoneRebindCodeListener;

import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class OldPhoneRebindCodeHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, final MethodChannel.Result result) {


        String area_code = call.argument("area_code");

        String original_phone = call.argument("original_phone");

        UserModelSdk.getInstance().getOldPhoneReBindCode(area_code, original_phone, new OldPhoneRebindCodeListener() {
            @Override
            public void onError(NvwaError error) {
                // An error travels as a FlutterResponse error inside result.success, not through
                // the channel's error path.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }

            @Override
            public void onSuccess() {
                result.success(FlutterResponse.success());
            }
        });
    }
}
