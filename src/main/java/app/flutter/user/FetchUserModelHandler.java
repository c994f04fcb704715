/*
 * Fetches the user profile through UserModelSdk and returns it to Flutter as a map. The model's
 * raw JSON is reparsed into a HashMap, so the channel receives plain maps, lists and primitives
 * rather than the model object. Errors come back as an error map through result.success.
 */
package app.flutter.user;

import app.user.model.UserExtraModel;
import app.user.model.UserModelSdk;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.FetchUserModelListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 拉取用户信息
 */
public class FetchUserModelHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        UserModelSdk.getInstance().fetchUserModel(new FetchUserModelListener<UserExtraModel>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onNewData(UserExtraModel model) {
                // The model's json field is turned into a string with toString and parsed by Gson
                // into a raw HashMap, which is why the unchecked-cast warning is suppressed on
                // this method.
                final Map<String, Object> user = NwGson.get().fromJson(
                        model.json.toString(), HashMap.class);
                result.success(FlutterResponse.success(user));
            }

            @Override
            public void onError(NvwaError error) {
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
