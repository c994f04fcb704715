/*
 * Flutter plugin entry point. On attach it creates the method channel, makes itself the call
 * handler and initializes the shared delegate with that channel. It forwards every incoming call
 * to the delegate. On detach it only stops receiving calls.
 */
package app.flutter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class NvwaImFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "");
        channel.setMethodCallHandler(this);
        NvwaImDelegate.getInstance().init(flutterPluginBinding.getApplicationContext(), channel);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The returned boolean is ignored. When nothing matched, the delegate has already replied
        // notImplemented.
        NvwaImDelegate.getInstance().handleMethodCall(call, result);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }
}
