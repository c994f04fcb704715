package com.wellara.inke_data_analytics;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.TrackerPriority;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class InkeDataAnalyticsPlugin implements FlutterPlugin, MethodCallHandler {
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    private Context applicationContext;
    private boolean enable;


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        applicationContext = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_data_analytics");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            String uploadUrl = call.argument("uploadUrl");
            if (uploadUrl == null || uploadUrl.isEmpty()) {
                throw new IllegalArgumentException("uploadUrl can not be null or empty!!");
            }

            Boolean _enable = call.argument("needUpload");
            enable = _enable == null || _enable;
            Trackers.getInstance().setEnable(enable);
            Trackers.getInstance().init(getApplication(), new TrackerConfigWrapper(uploadUrl));
            result.success(true);
        } else if (call.method.equals("track")) {
            if (call.arguments instanceof Map) {
                Map data = (Map) call.arguments;
                // 在track里是特定的数据字段, 上报协议要求, 不会作为einfo一部分
                String eid = String.valueOf(data.get("eid"));
                Boolean pagePath = (Boolean) data.get("path");
                Boolean isRealTime = (Boolean) data.get("isRealTime");
                String etype = String.valueOf(data.get("etype"));
                data.remove("eid");
                data.remove("path");
                data.remove("isRealTime");
                data.remove("etype");
                // 打点上报逻辑;
                Trackers.getInstance().sendTrackData(data, eid, etype, isRealTime != null && isRealTime);

                if (!enable) {
                    result.success(false);
                    return;
                }
                result.success(true);
            } else {
                result.error("埋点参数必须为Map类型","","");
            }
        } else if (call.method.equals("trackWith")) {
            String eid = call.argument("eid");
            String etype = call.argument("etype");
            Map einfo = call.argument("einfo");
            Boolean isRealTime = call.argument("isRealTime");
            Integer priorityInteger = call.argument("priority");
            Boolean needPath = call.argument("needPath");

            if (eid == null) {
                result.error("","eid==null, 该参数必须非空", "eid==null, 该参数必须非空");
                return;
            }
            if (etype == null) {
                result.error("", "etype==null, 该参数必须非空", "etype==null, 该参数必须非空");
                return;
            }
            if (einfo == null) {
                einfo = new HashMap<>();
            }
            TrackerPriority priority = TrackerPriority.Normal;
            if (priorityInteger != null) {
                priority = parsePriority(priorityInteger);
            }
            Boolean _isRealTime = isRealTime != null && isRealTime;
            Boolean _needPath = needPath != null && needPath;
            Trackers.getInstance().sendTrackData(einfo, eid, etype, _isRealTime, priority, _needPath);
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    private TrackerPriority parsePriority(int priority) {
        if (priority == 1) {
            return TrackerPriority.Core;
        } else if (priority == 2) {
            return TrackerPriority.Important;
        } else {
            return TrackerPriority.Normal;
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
        applicationContext = null;
    }

    private Application getApplication() {
        if (applicationContext instanceof Application) {
            return (Application) applicationContext;
        }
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
}
