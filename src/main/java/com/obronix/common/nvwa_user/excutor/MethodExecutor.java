/*
 * Contract each handler here implements: take a Flutter method call and answer through its result.
 */
package com.obronix.common.nvwa_user.excutor;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface MethodExecutor {
    void execute(MethodCall methodCall, MethodChannel.Result result);
}
