/*
 * Serves three values from a ChannelVersionFetcher to Dart over the method channel
 * "inke_channelinfo". Either onAttachedToEngine or the static registerWith creates the channel and
 * builds the fetcher from the application's ApplicationInfo. The fetcher must be set before a call
 * is dispatched, because onMethodCall reads it without checks. onMethodCall picks a reply by
 * method name, returning the three values as one map or one at a time, and turns any exception
 * into an error result.
 */
package com.wellara.inke_channelinfo

import android.util.Log
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class InkeChannelinfoPlugin: FlutterPlugin, MethodCallHandler {
  /// The MethodChannel that handles the communication between Flutter and native Android
  ///
  /// This local reference serves to register the plugin with the Flutter Engine and unregister it
  /// when the Flutter Engine is detached from the Activity
    private lateinit var channel: MethodChannel
    /**
     * Lateinit: if a call arrives before either registration path sets it, the resulting
     * UninitializedPropertyAccessException is caught in onMethodCall and becomes an error result.
     */
    private lateinit var mChannelVersionFetcher: ChannelVersionFetcher

  override fun onAttachedToEngine(
      @NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = flutterPluginBinding.flutterEngine.dartExecutor
        channel = MethodChannel(messenger, "inke_channelinfo")
        channel.setMethodCallHandler(this)
      val packageInfo =  flutterPluginBinding.applicationContext.applicationInfo
      mChannelVersionFetcher = ChannelVersionFetcher(packageInfo);
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    try {
        Log.d("ChannelInfoPlugin", "MethodName=" + call.method);
        if (call.method == "getAppChannelInfo") {
            // Values may be null; Dart reads them under the keys "ad", "cc" and "lc".
            var map: HashMap<String, String?> = hashMapOf();
            map["ad"] = mChannelVersionFetcher.adTraceCode;
            map["cc"] = mChannelVersionFetcher.channelCode;
            map["lc"] = mChannelVersionFetcher.licenceId;
            result.success(map);
        } else if (call.method == "getChannelInfoCc") {
            result.success(mChannelVersionFetcher.channelCode);
        } else if (call.method == "getChannelInfoLc") {
            result.success(mChannelVersionFetcher.licenceId);
        } else if (call.method == "getChannelInfoAd") {
            result.success(mChannelVersionFetcher.adTraceCode);
        } else {
            // Any other method name gets notImplemented, which Flutter reports on the Dart side as
            // a missing plugin.
            result.notImplemented();
        }
    } catch(e: Exception) {
        // An exception thrown by a fetcher getter becomes an error with code "Name not found", its
        // message, and no details.
        result.error("Name not found", e.message, null);
    }

  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    // Only the handler is cleared; the fetcher keeps its value.
    channel.setMethodCallHandler(null)
  }

  companion object {
    // Registration entry point for projects that use the older Registrar-based plugin API.
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "inke_channelinfo")
      val plugin = InkeChannelinfoPlugin()
      plugin.mChannelVersionFetcher = ChannelVersionFetcher(registrar.context().applicationInfo)
      channel.setMethodCallHandler(plugin)
    }
  }
}
