/*
 * Runs the SDK's isQQInstalled check with the context given at construction and returns its
 * boolean under is_installed.
 */
package com.obronix.common.nvwa_user.excutor;

import android.content.Context;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class IsQQAppInstalled implements MethodExecutor{

    /**
     * Held for the executor's lifetime and passed on each call; no call arguments are read.
     */
    private Context context;

    public IsQQAppInstalled(Context context){
        this.context = context;
    }

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        boolean isInstalled = NwFlutterUserSdk.getInstance().isQQInstalled(context);
        Map<String, Object> map = new HashMap<>();
        map.put("is_installed", isInstalled);
        result.success(FlutterResponse.success(map));
    }
}
