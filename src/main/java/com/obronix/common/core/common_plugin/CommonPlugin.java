/*
 * Flutter plugin entry point that creates a method channel and an event channel with fixed names.
 * It hands both, with a context, to the CommonWrapper singleton. Every incoming method call and
 * the detach event are forwarded to that same singleton. The legacy registerWith path and the
 * embedding-v2 onAttachedToEngine path build the channels identically, so the names must match on
 * both paths and on the Dart side.
 */
package com.obronix.common.core.common_plugin;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * common plugin
 *
 */
public class CommonPlugin implements
        FlutterPlugin,
        MethodChannel.MethodCallHandler {

    /**
     * Shared by both registration paths; all channel state is held by CommonWrapper, not by this
     * class.
     */
    public static void init(Context context,
                             MethodChannel channel,
                             EventChannel eventChannel) {
        CommonWrapper.getInstance().init(context, channel, eventChannel);
    }

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        MethodChannel channel = new MethodChannel(
                registrar.messenger(),
                "com.wellara.nvwa/common_plugin");
        EventChannel eventChannel = new EventChannel(
                registrar.messenger(),
                "nw_common_plugin_new_message_channel");

        // registerWith is static, so a fresh plugin instance serves as handler; it holds no fields
        // and only forwards to CommonWrapper.
        channel.setMethodCallHandler(new CommonPlugin());

        init(registrar.context(), channel, eventChannel);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        MethodChannel channel = new MethodChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "com.wellara.nvwa/common_plugin");
        EventChannel eventChannel = new EventChannel(
                flutterPluginBinding.getBinaryMessenger(),
                "nw_common_plugin_new_message_channel");

        channel.setMethodCallHandler(this);

        // The application context is used here, whereas the legacy path passes
        // registrar.context().
        init(flutterPluginBinding.getApplicationContext(), channel, eventChannel);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        CommonWrapper.getInstance().onDetachedFromEngine(binding);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // No dispatch happens in this class; the wrapper resolves the method name and must answer
        // through result.
        CommonWrapper.getInstance().onMethodCall(call, result);
    }
}
