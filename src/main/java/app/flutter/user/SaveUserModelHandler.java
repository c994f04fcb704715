/*
 * Saves a user profile sent from Flutter. The user argument map is serialized back to JSON with
 * Gson and handed to UserModelSdk.saveFlutterUserModel, whose listener replies with a success or
 * error map.
 */
package app.flutter.user;

import app.user.model.UserModelSdk;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.SaveUserModelListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class SaveUserModelHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Map m = call.argument("user");
        // A missing or null user argument is answered at once with error code -1 and the message
        // 数据为空, and the SDK is never called.
        if (m == null) {
            result.success(FlutterResponse.error(-1, "数据为空"));
            return;
        }
        // An empty map still passes the check above and serializes to {}.
        String json = NwGson.get().toJson(m);
        UserModelSdk.getInstance().saveFlutterUserModel(json, new SaveUserModelListener() {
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
