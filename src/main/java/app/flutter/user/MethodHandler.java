/*
 * Contract for one native channel method: read the call, then answer through result.
 */
package app.flutter.user;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public interface MethodHandler {
    void handle(MethodCall call, MethodChannel.Result result);
}
