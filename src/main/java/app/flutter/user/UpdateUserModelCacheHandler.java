/*
 * Updates the locally cached user profile. The user argument is turned into JSON, parsed into a
 * UserExtraModel, and given that same JSON. The model is then passed to
 * UserModelSdk.updateUserModelCache, whose listener answers Flutter with a success or error map.
 */
package app.flutter.user;

import android.text.TextUtils;

import app.user.model.UserExtraModel;
import app.user.model.UserModelSdk;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.SaveUserModelListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * 更新仅限本地的用户信息
 */
public class UpdateUserModelCacheHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        Map m = call.argument("user");
        String json = NwGson.get().toJson(m);
        // Gson将null序列化为"null"，需单独判断
        if (m == null || TextUtils.isEmpty(json)) {
            result.success(FlutterResponse.error(-1, "数据为空"));
            return;
        }
        // Only keys Gson can match to UserExtraModel fields are filled in here; the rest survive
        // only in the raw JSON set on the next line.
        UserExtraModel data = NwGson.get().fromJson(json, UserExtraModel.class);
        // Keeping the untouched JSON on the model preserves every key, which matters because the
        // fetch and visitor-login handlers rebuild their Flutter maps from a model's json field.
        data.json = json;
        UserModelSdk.getInstance().updateUserModelCache(data, new SaveUserModelListener() {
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
