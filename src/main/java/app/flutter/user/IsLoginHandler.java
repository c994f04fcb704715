/*
 * Reports the login state from UserModelSdk to Flutter as a success response whose map holds a
 * boolean under is_logged_in. The call's arguments are never read.
 */
package app.flutter.user;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class IsLoginHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        boolean logined = UserModelSdk.getInstance().isLogin();
        Map res = new HashMap();
        res.put("is_logged_in", logined);
        result.success(FlutterResponse.success(res));
    }
}
