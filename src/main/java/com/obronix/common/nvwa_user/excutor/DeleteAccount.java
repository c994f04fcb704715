/*
 * Deletes the current account through the SDK's logoff call and reports the result to Flutter. No
 * arguments are read, so the account acted on is whichever one the SDK currently holds.
 */
package com.obronix.common.nvwa_user.excutor;

import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.user.api.login.LogoffListener;
import com.obronix.common.user.flutter.NwFlutterUserSdk;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * 删除账号
 */
public class DeleteAccount implements MethodExecutor{
    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        NwFlutterUserSdk.getInstance().logoff(new LogoffListener() {
            @Override
            public void onSuccess() {
                // An empty success response; Flutter learns nothing more from a completed logoff.
                result.success(FlutterResponse.success());
            }

            @Override
            public void onError(NvwaError nvwaError) {
                // Errors are returned as a success-channel reply holding the code and message.
                result.success( FlutterResponse.error(nvwaError.errorCode, nvwaError.errorMessage));
            }
        });
    }
}
