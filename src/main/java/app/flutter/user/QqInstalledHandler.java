/*
 * Reports whether QQ is installed, as checked by UserModelSdk with the Context given at
 * construction. The result goes back in a success map under is_installed.
 */
package app.flutter.user;

import android.content.Context;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class QqInstalledHandler implements MethodHandler {
    /**
     * Kept for the handler's lifetime and passed to every installation check.
     */
    public Context context;

    public QqInstalledHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        boolean isInstalled = UserModelSdk.getInstance().isQQInstalled(context);
        Map res = new HashMap();
        res.put("is_installed", isInstalled);
        result.success(FlutterResponse.success(res));
    }
}
