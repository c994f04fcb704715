/*
 * Registers a Flutter method channel named inke_location_txmap_kernel that answers every call as
 * not implemented, so the plugin's only real work happens on attach. On attach it reads the
 * TXMAP_APIKEY meta-data entry from the app's manifest. When that entry is non-empty, it hands the
 * key to TencentLocationManagerOptions and logs a line. getMetaDataString returns null when there
 * is no package manager, no meta-data bundle, no such key, or the package name is not found.
 */
package com.wellara.inke_location_txmap_kernel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.logger.IKLog;
import com.tencent.map.geolocation.TencentLocationManagerOptions;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

public class InkeLocationTxmapKernelPlugin implements FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_location_txmap_kernel");
        channel.setMethodCallHandler(this);
        String apiKey = getMetaDataString(flutterPluginBinding.getApplicationContext(), "TXMAP_APIKEY");
        if (!TextUtils.isEmpty(apiKey)) {
            // The key is only set when the manifest supplies one; otherwise the location library
            // keeps whatever key it already had.
            TencentLocationManagerOptions.setKey(apiKey);
            IKLog.i("InkeLocationTxmapKernelPlugin", "已配置腾讯定位apiKey");
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        // No Dart-side methods exist on this channel, so each call, whatever its name, reports
        // notImplemented.
        result.notImplemented();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    private String getMetaDataString(Context context, String key) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        try {
            // 128 is the value of PackageManager.GET_META_DATA; without that flag appInfo.metaData
            // comes back null.
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 128);
            Bundle metaData = appInfo.metaData;
            if (metaData == null) {
                return null;
            }
            return metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
