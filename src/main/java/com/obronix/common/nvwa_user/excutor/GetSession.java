/*
 * Returns the string from getSession synchronously under the key session; nothing is validated
 * here, unlike CheckSession.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 获取Session
 */

public class GetSession implements MethodExecutor{

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        String session = NwFlutterUserSdk.getInstance().getSession();
        Map<String, Object> map = new HashMap<>();
        // The value is stored as returned, so a null session reaches Flutter as a null entry.
        map.put("session", session);
        result.success(FlutterResponse.success(map));
    }
}
