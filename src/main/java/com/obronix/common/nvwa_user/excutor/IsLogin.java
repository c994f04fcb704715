/*
 * Reports the SDK's login state synchronously as a boolean under is_logged_in in a success
 * response.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class IsLogin implements MethodExecutor{

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        // Held in a primitive boolean, so the reply always holds true or false, never null.
        boolean isLogin = NwFlutterUserSdk.getInstance().isLogin();
        Map<String, Object> map = new HashMap<>();
        map.put("is_logged_in", isLogin);
        result.success(FlutterResponse.success(map));
    }
}
