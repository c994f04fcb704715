/*
 * Logs in through WeChat: the call's code argument goes to UserModelSdk.loginByWeChat. On success,
 * the user model's JSON is parsed into a HashMap for Flutter, and a failure becomes an error
 * FlutterResponse.
 */
package app.flutter.user;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.user.api.login.WechatLoginListener;

import app.user.model.UserExtraModel;
import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

public class WechatLoginHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, final MethodChannel.Result result) {
        // The code argument from Flutter is passed unchanged as loginByWeChat's first parameter.
        String user_session = call.argument("code");
        UserModelSdk.getInstance().loginByWeChat(user_session, new WechatLoginListener<UserExtraModel>() {
            @Override
            public void onNewData(UserExtraModel model) {
                // Parsing the JSON text into a map gives Flutter plain key-value data, in the same
                // shape PhoneLoginHandler returns.
                HashMap data = NwGson.get().fromJson(model.json.toString(), HashMap.class);
                result.success(FlutterResponse.success(data));
            }

            @Override
            public void onError(NvwaError error) {
                result.success(FlutterResponse.error(error.errorCode, error.errorMessage));
            }
        });
    }
}
