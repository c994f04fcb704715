/*
 * Answers at once, with no listener, by reading UserModelSdk's stored phone and replying with a
 * success map whose single key bind_phone holds that value.
 */
package app.flutter.user;

import app.user.model.UserModelSdk;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取绑定手机号
 */
public class GetBindPhoneHandler implements MethodHandler {

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String bindPhone = UserModelSdk.getInstance().getPhone();
        Map<String, Object> response = new HashMap<>();
        response.put("bind_phone", bindPhone);
        result.success(FlutterResponse.success(response));
    }
}
