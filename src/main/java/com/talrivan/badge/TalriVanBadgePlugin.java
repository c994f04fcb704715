/*
 * Flutter plugin on CHANNEL_NAME that answers one method, updateBadgeCount, by passing its integer
 * count to BadgeManager and returning the boolean that BadgeManager reports. Both the legacy
 * registerWith path and onAttachedToEngine create the channel, store the context and activity, and
 * initialise the badger before any calls arrive. Any other method name gets notImplemented.
 */
package com.talrivan.badge;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talrivan.badge.platform.BadgeManager;

import io.flutter.app.FlutterApplication;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * TalriVanBadgePlugin 适用于Flutter v2版本的embedding. PluginRegistry.Registrar 方法实现.
 * 安卓端更新App应用角标数目
 */
public class TalriVanBadgePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String TAG = "TalriVanBadgePlugin";
    public static final String CHANNEL_NAME = "com.talrivan.cupid/badge";
    public Context mContext;
    public MethodChannel mChannel;
    public Activity mActivity;

    private void handleUpdateBadgeCount(MethodCall call, MethodChannel.Result result) {
        Log.i(TAG, "handleUpdateBadgeCount: ");
        if (call.hasArgument("count")) {
            // The (Integer) cast unboxes the argument. A count key that is present but null throws
            // NullPointerException, and a non-integer value throws ClassCastException; either
            // exception propagates out of onMethodCall.
            int badgeNumber = (Integer) call.argument("count");
            boolean isSuccess = BadgeManager.getInstance().updateBadgeCount(mContext, badgeNumber);
            result.success(isSuccess);
            return;
        }

        // A missing count returns false, the same result as a failed update, so the Dart side
        // cannot tell the two cases apart.
        result.success(false);
    }

    public static void registerWith(PluginRegistry.Registrar registrar) {
        final TalriVanBadgePlugin plugin = new TalriVanBadgePlugin();

        plugin.mChannel = new MethodChannel(registrar.messenger(), CHANNEL_NAME);
        plugin.mChannel.setMethodCallHandler(plugin);
        // activeContext returns the activity when one exists, whereas onAttachedToEngine stores
        // the application context.
        plugin.mContext = registrar.activeContext();
        plugin.mActivity = registrar.activity();
        BadgeManager.getInstance().initBadger(registrar.activeContext());
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        mContext = flutterPluginBinding.getApplicationContext();
        // This cast requires the application class to extend FlutterApplication, or it throws
        // ClassCastException; getCurrentActivity may also return null.
        mActivity = ((FlutterApplication) flutterPluginBinding.getApplicationContext()).getCurrentActivity();
        mChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), CHANNEL_NAME);
        mChannel.setMethodCallHandler(this);
        BadgeManager.getInstance().initBadger(mContext);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        // Only the handler is cleared here; mChannel, mContext and mActivity remain referenced.
        mChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {

        if (call.method.equals("updateBadgeCount")) {
            handleUpdateBadgeCount(call, result);
        } else {
            result.notImplemented();
        }
    }
}
