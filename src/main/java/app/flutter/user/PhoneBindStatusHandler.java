/*
 * Reports whether a phone is bound, using UserModelSdk.isPhoneBind, as a success response whose
 * map holds a boolean under has_bind. The call's arguments are never read.
 */
package app.flutter.user;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;

import app.user.model.UserModelSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class PhoneBindStatusHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        boolean isBind = UserModelSdk.getInstance().isPhoneBind();
        Map res = new HashMap();
        res.put("has_bind", isBind);
        result.success(FlutterResponse.success(res));
    }
}
