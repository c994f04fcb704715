/*
 * Asks the user SDK to validate the current session and replies to Flutter once the listener
 * fires, wrapping the SDK's response model or its error in a FlutterResponse map. No call
 * arguments are read.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.SessionCheckListener;
import com.obronix.common.user.api.SessionCheckRespondModel;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

public class CheckSession implements MethodExecutor{
    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        NwFlutterUserSdk.getInstance().checkSession(new SessionCheckListener() {
            @Override
            public void onNewData(SessionCheckRespondModel sessionCheckRespondModel) {
                // The model object is handed to FlutterResponse.success as is, whereas most
                // executors here first build their own map.
                Map<String, Object> map = FlutterResponse.success(sessionCheckRespondModel);
                result.success(map);
            }

            @Override
            public void onError(NvwaError nvwaError) {
                // Failure is still reported through result.success, carrying the SDK's code and
                // message, so the Dart caller must check the map.
                Map<String, Object> map = FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage);
                result.success(map);
            }
        });
    }
}
