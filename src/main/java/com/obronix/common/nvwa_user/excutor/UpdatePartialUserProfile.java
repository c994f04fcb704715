/*
 * Sends a partial profile update from Flutter to the user SDK: the map under the profile key
 * becomes a JSON string, and the SDK listener later replies with success or with the SDK error
 * code and message.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.UpdateUserProfileListener;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class UpdatePartialUserProfile implements MethodExecutor {

    private static final String KEY_PROFILE = "profile";

    public UpdatePartialUserProfile() {
    }

    @Override
    public void execute(MethodCall methodCall, final MethodChannel.Result result) {

        Map map = methodCall.argument(KEY_PROFILE);
        // When the profile argument is absent, the call ends at once with error code -1 and a
        // fixed message and never reaches the SDK.
        if (map == null) {
            result.success(FlutterResponse.error(-1, "数据为空"));
        } else {
            // The map is turned into JSON because the SDK method takes a string.
            String jsonStr = NwGson.get().toJson(map);
            NwFlutterUserSdk.getInstance().updatePartialUserProfile(jsonStr, new UpdateUserProfileListener() {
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
