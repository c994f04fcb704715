/*
 * Reports whether WeChat is installed by asking the UserService from ServiceLocator, not
 * UserModelSdk. The boolean goes back under is_installed in a success map.
 */
package app.flutter.user;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.UserService;

import app.startup.ServiceLocator;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class WechatInstalledHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        boolean isInstalled = ServiceLocator.getInstance().getService(UserService.class).isWechatInstall();
        Map res = new HashMap();
        res.put("is_installed", isInstalled);
        result.success(FlutterResponse.success(res));
    }
}
