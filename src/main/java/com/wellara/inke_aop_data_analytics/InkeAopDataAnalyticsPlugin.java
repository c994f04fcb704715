package com.wellara.inke_aop_data_analytics;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.autotrack.AutoTrackConfig;
import com.quavatro.ingkee.autotrack.AutoTrackManager;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.lang.reflect.Method;

public class InkeAopDataAnalyticsPlugin implements FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;

    private static boolean isInit = false;

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_aop_data_analytics");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            if (isInit) {
                result.success(true);
                return;
            }
            if (call.arguments != null) {
                if (call.argument("appId") == null) {
                    result.error(String.valueOf(-1),"appId can not be null!","appId can not be null!");
                    return;
                } else {
                    String appId = call.argument("appId");
                    String configUrl = "";
                    String appToken = "";
                    String userToken = "";

                    if (call.argument("configUrl") != null) {
                        configUrl = call.argument("configUrl");
                    }
                    if (call.argument("appToken") != null) {
                        appToken = call.argument("appToken");
                    }
                    if (call.argument("userToken") != null) {
                        userToken = call.argument("userToken");
                    }

                    isInit = true;
                    String biz = getMetaDataValue(getApplication(), "ikdaopda_eid_prefix");

                    AutoTrackConfig config = new AutoTrackConfig();
                    config.appid = appId;
                    config.appToken = appToken;
                    config.userToken = userToken;
                    config.configUrl = configUrl;
                    config.biz = biz;
                    config.debuggable = false;
                    AutoTrackManager.getInstance().initAutoTrack(getApplication(), config);
                    result.success(true);
                }
            } else {
                result.success(false);
            }
        } else if (call.method.equals("getPrefix")) {
            AutoTrackConfig autoTrackConfig = AutoTrackManager.getInstance().getAutoTrackConfig();
            if (autoTrackConfig == null) {
                result.success("");
            } else {
                result.success(autoTrackConfig.biz != null ? autoTrackConfig.biz : "");
            }
        } else {
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    private Application getApplication() {
        try {
            Class ActivityThread = Class.forName("android.app.ActivityThread");
            Method method = ActivityThread.getMethod("currentApplication");
            Application application = (Application) method.invoke(null, (Object[]) null);
            if (application != null) {
                return application;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getMetaDataValue(Context context, String metaKey) {
        String metaValue = "";
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (null != applicationInfo) {
                if (applicationInfo.metaData != null) {
                    metaValue = applicationInfo.metaData.getString(metaKey);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return metaValue;
    }
}
