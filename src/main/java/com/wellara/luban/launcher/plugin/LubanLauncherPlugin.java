/*
 * Flutter plugin that answers calls on the "luban_launcher" method channel and forwards them to
 * the native launcher. getPlatformVersion returns "Android " plus the OS release, setAuthStatus
 * passes a boolean authorization flag to LBLauncher, and init converts a list of channel maps into
 * NotificationChannelParams before calling LBLauncher.initAfterAuth. Any other method name gets
 * notImplemented, and the handler is cleared when the engine detaches.
 */
package com.wellara.luban.launcher.plugin;

import android.os.Build;

import androidx.annotation.NonNull;

import com.wellara.luban.comm.api.NotificationChannelParams;
import com.wellara.luban.launcher.LBLauncher;
import com.quavatro.ingkee.logger.IKLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.List;
import java.util.Map;

/**
 * LubanLauncherPlugin
 */
public class LubanLauncherPlugin implements FlutterPlugin, MethodCallHandler {

    private static final String TAG = "LubanLauncherPlugin";

    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        // The channel name must match the one used on the Dart side or no calls arrive here.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "luban_launcher");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        String methodName = call.method;
        switch (methodName) {
            case "getPlatformVersion":
                getPlatformVersion(result);
                break;
            case "init":
                init(call, result);
                break;
            case "setAuthStatus":
                setAuthStatus(call, result);
                break;
            default:
                result.notImplemented();
        }
    }

    private void setAuthStatus(@NonNull MethodCall call, @NonNull Result result) {
        Object arguments = call.arguments;
        // Only a Boolean argument is forwarded; null or any other type answers false without
        // touching the launcher, so true means the flag was delivered, not that access was
        // granted.
        if (arguments instanceof Boolean) {
            // 通知框架，已授权可以支持后面的初始化过程
            LBLauncher.getInstance().setAuthStatus((Boolean) arguments);
            result.success(true);
        } else {
            result.success(false);
        }
    }

    /**
     * 各业务模块初始化（注意⚠️：必须在获取用户授权后进行调用）
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void init(@NonNull MethodCall call, @NonNull Result result) {
        Object channels = call.argument("channels");
        // A missing, non-list or empty "channels" argument answers false and skips initialization
        // entirely.
        if (channels instanceof List && !((List<Object>) channels).isEmpty()) {
            List<Object> list = (List<Object>) channels;

            NotificationChannelParams params = new NotificationChannelParams();
            for (Object object : list) {
                // Elements that are not maps are skipped silently; map values are cast directly,
                // so the Dart side must send strings for the four names and an int for importance.
                if (object instanceof Map) {
                    Map<String, Object> map = (Map<String, Object>) object;

                    String groupId = (String) map.get("groupId");
                    String groupName = (String) map.get("groupName");
                    String channelId = (String) map.get("channelId");
                    String channelName = (String) map.get("channelName");
                    Integer importance = (Integer) map.get("importance");

                    // Example: importance 3 is passed through unchanged, while a missing
                    // importance or 6 both become -1000.
                    if (importance == null || importance == 6) {
                        // android 的值 IMPORTANCE_UNSPECIFIED = -1000
                        importance = -1000;
                    }

                    // Empty or missing names are not checked here and go into params as they are.
                    NotificationChannelParams.ChannelInfo channelInfo =
                            new NotificationChannelParams.ChannelInfo(groupId, groupName, channelId, channelName);
                    params.add(channelInfo.withImportance(importance));
                }
            }

            // 初始化各个业务
            LBLauncher.getInstance().initAfterAuth(params);

            result.success(true);
        } else {
            IKLog.e(TAG, "通知消息通道配置参数错误，channels 必须是数组，且不能为空！");
            result.success(false);
        }
    }

    /**
     * 获取平台版本
     */
    private void getPlatformVersion(@NonNull Result result) {
        result.success("Android " + Build.VERSION.RELEASE);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Clearing the handler stops this instance from receiving calls after the engine goes
        // away.
        channel.setMethodCallHandler(null);
    }
}
