/*
 * Logs the current user out through UserModelSdk, then answers Flutter with an empty success
 * response. The call's arguments are never read.
 */
package app.flutter.user;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class LogoutHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        UserModelSdk.getInstance().logout();
        result.success(FlutterResponse.success());
    }
}
