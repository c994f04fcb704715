/*
 * Checks whether the current session is still valid by asking UserModelSdk and replying from its
 * listener once the check finishes. Both outcomes go back through result.success. An error becomes
 * a FlutterResponse error map of the error's code and message, and new data becomes a success map,
 * so failures arrive as ordinary results rather than through result.error.
 */
package app.flutter.user;

import app.user.model.UserModelSdk;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 检查session是否有效
 */
public class CheckSessionHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        UserModelSdk.getInstance().checkSession(new SessionCheckListener() {
            @Override
            public void onError(NvwaError error) {
                Map<String, Object> errorResp = FlutterResponse.error(error.errorCode, error.errorMessage);
                result.success(errorResp);
            }

            @Override
            public void onNewData(SessionCheckRespondModel model) {
                // Only model.data is forwarded to Dart; the rest of the response model stays on
                // the native side.
                Map<String, Object> response = FlutterResponse.success(model.data);
                result.success(response);
            }
        });
    }
}
