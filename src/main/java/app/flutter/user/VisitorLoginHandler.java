/*
 * Logs in as a visitor. It reads an optional integer type argument and calls
 * UserModelSdk.visitorLogin with it. On success it converts the returned model's raw JSON into a
 * HashMap for Flutter; failures come back as an error map through result.success.
 */
package app.flutter.user;

import app.user.model.UserExtraModel;
import app.user.model.UserModelSdk;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.VisitorLoginListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 游客登录
 */
public class VisitorLoginHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Integer type = (Integer) call.argument("type");
        // A missing type argument falls back to 1; a value of another type, such as a Long, makes
        // the cast above throw.
        if (type == null) {
            type = 1;
        }
        UserModelSdk.getInstance().visitorLogin(type, new VisitorLoginListener<UserExtraModel>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onNewData(UserExtraModel data) {
                // As in the fetch handler, the reply is built from data.json rather than from the
                // model's fields, so every key in that JSON reaches Dart.
                final Map<String, Object> userResp = NwGson.get().fromJson(
                        data.json.toString(), HashMap.class);
                result.success(FlutterResponse.success(userResp));
            }

            @Override
            public void onError(NvwaError error) {
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
