/*
 * Returns the current session string from UserModelSdk to Flutter under the session key of a
 * success map. The value is stored just as getSession returns it.
 */
package app.flutter.user;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class SessionHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        String session = UserModelSdk.getInstance().getSession();
        Map res = new HashMap();
        res.put("session", session);
        result.success(FlutterResponse.success(res));
    }
}
