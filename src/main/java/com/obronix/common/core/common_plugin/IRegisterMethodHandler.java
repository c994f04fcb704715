/*
 * Contract for binding a Flutter method name to a consumer that receives the MethodCall and its
 * Result.
 */
package com.obronix.common.core.common_plugin;

import com.obronix.common.core.common_plugin.util.Consumer;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface IRegisterMethodHandler {
    void registerMethod(String name, Consumer<MethodCall, MethodChannel.Result> func);
}
