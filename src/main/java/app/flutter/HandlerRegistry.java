/*
 * Lets a helper bind a Flutter method name to the callback that answers it.
 */
package app.flutter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import app.im.util.BiCallback;

public interface HandlerRegistry {
    void register(String method, BiCallback<MethodCall, MethodChannel.Result> r);
}
