/*
 * Reports synchronously whether the SDK considers a phone bound to the current account, under the
 * key has_bind.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询手机是否已绑定
 *
 */

public class IsPhoneBind implements MethodExecutor{

    private static final String KEY_HAS_BIND = "has_bind";

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        // Stored as a primitive, so Flutter always gets true or false; GetBindPhoneNum is the
        // executor that returns the number itself.
        boolean isPhoneBind = NwFlutterUserSdk.getInstance().isPhoneBind();
        Map<String, Object> map = new HashMap<>();
        map.put(KEY_HAS_BIND, isPhoneBind);
        result.success(FlutterResponse.success(map));
    }
}
