/*
 * Exposes the APK channel values to Dart over a method channel named "inke_channelinfo". Attaching
 * registers this handler and builds one ApkChannelReader from the application info. Each call is
 * dispatched by method name to the reader's getters, and the first getter call triggers the APK
 * scan. Detaching only unregisters the handler.
 */
package inke.channel

import android.util.Log

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class ChannelInfoPlugin : FlutterPlugin, MethodCallHandler {

    private lateinit var channel: MethodChannel
    private lateinit var mChannelVersionFetcher: ApkChannelReader

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {

        channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "inke_channelinfo")
        channel.setMethodCallHandler(this)

        mChannelVersionFetcher = ApkChannelReader(flutterPluginBinding.applicationContext.applicationInfo)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {

        try {
            Log.d("ChannelInfoPlugin", "MethodName=${call.method}")

            if (call.method == "getAppChannelInfo") {
                // Collects all three getters into one map, with the channel code stored under
                // "cc".
                val map: HashMap<String, String?> = hashMapOf()
                map[""] = mChannelVersionFetcher.getAdCode()
                map["cc"] = mChannelVersionFetcher.getChannelCode()
                map[""] = mChannelVersionFetcher.getLicenceId()

                result.success(map)

            } else if (call.method == "getChannelInfoCc") {
                result.success(mChannelVersionFetcher.getChannelCode())

            } else if (call.method == "getChannelInfoLc") {
                result.success(mChannelVersionFetcher.getLicenceId())

            } else if (call.method == "getChannelInfoAd") {
                result.success(mChannelVersionFetcher.getAdCode())

            } else {
                // Unknown method names get notImplemented rather than an error.
                result.notImplemented()
            }
        } catch (e: Exception) {
            // Any exception from a getter becomes an error reply with code "Name not found" and
            // the exception's message, so the Dart caller receives a failed result.
            result.error("Name not found", e.message, null)
        }
    }

}
