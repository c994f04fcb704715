/*
 * Answers the QQ login method as not implemented, so the Flutter caller gets a not-implemented
 * result rather than data.
 */
package com.obronix.common.nvwa_user.excutor;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class LoginWithQQ implements MethodExecutor {


    public LoginWithQQ() {
    }

    @Override
    public void execute(MethodCall methodCall, final MethodChannel.Result result) {
        result.notImplemented();
    }
}
