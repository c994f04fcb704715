/*
 * Replies notImplemented to any call it gets, which tells the Flutter side there is no native
 * handler for that method.
 */
package app.flutter.user;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FallbackHandler implements MethodHandler {
    @Override
    public void handle(MethodCall call, MethodChannel.Result result) {
        result.notImplemented();
    }
}
