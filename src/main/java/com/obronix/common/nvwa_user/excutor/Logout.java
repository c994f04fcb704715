/*
 * Logs the user out through the user SDK singleton, then replies at once with an empty success
 * response. There is no listener and no error reply.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class Logout implements MethodExecutor {
    public Logout() {
    }

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        NwFlutterUserSdk.getInstance().logout();
        result.success(FlutterResponse.success());
    }
}
