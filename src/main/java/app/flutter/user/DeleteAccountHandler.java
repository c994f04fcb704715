/*
 * Deletes the current account by calling UserModelSdk.logoff; handle returns at once and the reply
 * is sent later from the listener. Success gives an empty success map; failure gives an error map
 * of the error's code and message, also through result.success.
 */
package app.flutter.user;

import app.user.model.UserModelSdk;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.LogoffListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 注销账号
 */
public class DeleteAccountHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        UserModelSdk.getInstance().logoff(new LogoffListener() {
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
