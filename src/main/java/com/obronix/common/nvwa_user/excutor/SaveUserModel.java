/*
 * Saves a user model sent from Flutter: the map under the user key is serialized to JSON and
 * passed to the user SDK, whose listener later replies with success or with the SDK error.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.SaveUserModelListener;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class SaveUserModel implements MethodExecutor {

    private static final String KEY_USER = "user";

    public SaveUserModel() {
    }

    @Override
    public void execute(MethodCall methodCall, final MethodChannel.Result result) {

        Map map = methodCall.argument(KEY_USER);
        // A missing user argument is answered at once with error code -1 and a fixed message, and
        // the SDK is not called.
        if (map == null) {
            result.success(FlutterResponse.error(-1, "数据为空"));
        } else {
            // The SDK method takes a JSON string, so the map is serialized with the shared Gson
            // instance first.
            String jsonStr = NwGson.get().toJson(map);
            NwFlutterUserSdk.getInstance().saveFlutterUserModel(jsonStr, new SaveUserModelListener() {
                @Override
                public void onSuccess() {
                    result.success(FlutterResponse.success());
                }

                @Override
                public void onError(NvwaError error) {
                    result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
                }
            });
        }
    }
}
