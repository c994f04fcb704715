/*
 * Fallback handler that answers every call with not implemented, so the Dart side still gets a
 * reply.
 */
package com.obronix.common.nvwa_user.excutor;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NotFoundExecutor implements MethodExecutor {

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        result.notImplemented();
    }
}
