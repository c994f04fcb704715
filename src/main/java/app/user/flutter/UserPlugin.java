/*
 * Flutter plugin entry for user features. On attach it opens the nvwa_user method channel and
 * hands the binding to a UserMethodDispatcher, which registers handlers by method name. Each
 * incoming call is then forwarded unchanged to that dispatcher.
 */
package app.user.flutter;

import app.user.flutter.dispatch.UserMethodDispatcher;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class UserPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel;
    public UserMethodDispatcher dispatcher = new UserMethodDispatcher();

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), "com.wellara.nvwa/nvwa_user");
        channel.setMethodCallHandler(this);
        // The dispatcher takes the binding's application context here, before it builds the
        // handlers that need one.
        dispatcher.attach(binding);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only the channel's call handler is cleared; the dispatcher and its handler table are
        // kept.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        dispatcher.dispatch(call, result);
    }
}
