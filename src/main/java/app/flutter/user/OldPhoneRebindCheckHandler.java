/*
 * Checks the code sent to the original phone before rebinding. It passes area_code, original_phone
 * and code to UserModelSdk.phoneReBindOldCheck. Unlike the other rebind steps here, success sends
 * response data back to Flutter instead of an empty success.
 */
package app.flutter.user;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.OldPhoneRebindListener;
import com.obronix.common.user.api.login.OldPhoneRebindRespondModel;

import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class OldPhoneRebindCheckHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, final MethodChannel.Result result) {

        String area_code = call.argument("area_code");

        String original_phone = call.argument("original_phone");

        String code = call.argument("code");

        UserModelSdk.getInstance().phoneReBindOldCheck(area_code, original_phone, code, new OldPhoneRebindListener() {
            @Override
            public void onNewData(OldPhoneRebindRespondModel model) {
                // Only the model's data part is forwarded, and the rest of the response model is
                // dropped.
                OldPhoneRebindRespondModel.Data data = model.data;
                result.success(FlutterResponse.success(data));
            }

            @Override
            public void onError(NvwaError error) {
                // Errors are reported inside a success reply, carrying the error code and message.
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
