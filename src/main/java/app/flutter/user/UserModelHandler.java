/*
 * Returns the user model to Flutter by parsing its stored JSON into a HashMap. A call made while
 * logged out is only logged, not rejected, so the model lookup and reply still happen.
 */
package app.flutter.user;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import app.user.model.UserExtraModel;
import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class UserModelHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        if (!UserModelSdk.getInstance().isLogin()) {
            IKLog.e("NvwaUser", "用户未登录，不应该调用getUserModel()");
        }

        UserExtraModel model = UserModelSdk.getInstance().getUserModel();
        // When getUserModel returns null, a null JSON string is handed to the parser instead of
        // reading a field of a null model.
        String json = model != null ? model.json : null;
        result.success(FlutterResponse.success((HashMap) NwGson.get().fromJson(json, HashMap.class)));
    }
}
