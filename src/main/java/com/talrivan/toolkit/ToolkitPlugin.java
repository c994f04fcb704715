/*
 * Bridges Flutter and Android through two channels: a method channel named toolkit that answers
 * platform-version and storage-root queries, and an event channel that pushes app lifecycle events
 * to Dart as JSON strings. onAttachedToEngine must run first to create both channels. The event
 * sink exists only while a Dart listener is subscribed, so the handleApp* methods drop events
 * outside that time.
 */
package com.talrivan.toolkit;

import android.os.Build;
import android.os.Environment;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * description: 用具类的桥梁插件
 */

public class ToolkitPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    /**
     * Set in onListen and cleared in onCancel; every handleApp* method checks it for null before
     * sending.
     */
    public EventChannel.EventSink athenaCommonEventSink;

    public MethodChannel channel;

    /**
     * 返回外存的根目录.
     *
     * @return 外存的根目录
     */
    public String getExternalStorageRootDirectory() {
        // Returns the primary shared external storage path as Environment reports it, with no
        // check that the storage is mounted.
        File file = Environment.getExternalStorageDirectory();
        return file.getPath();
    }

    public void handleAppOnCreate() {
        // Builds a payload such as {"event_name":"AppOnCreate"} and sends it as a string, so the
        // Dart side must decode the JSON itself.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_name", "AppOnCreate");
            if (athenaCommonEventSink != null) {
                athenaCommonEventSink.success(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleAppOnDestroy() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Same payload shape as AppOnCreate; each lifecycle handler differs only in this
            // event_name value.
            jsonObject.put("event_name", "AppOnDestroy");
            if (athenaCommonEventSink != null) {
                athenaCommonEventSink.success(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleAppOnPause() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_name", "AppOnPause");
            if (athenaCommonEventSink != null) {
                athenaCommonEventSink.success(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleAppOnRestart() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_name", "AppOnRestart");
            if (athenaCommonEventSink != null) {
                athenaCommonEventSink.success(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleAppOnResume() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_name", "AppOnResume");
            if (athenaCommonEventSink != null) {
                athenaCommonEventSink.success(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleAppOnStart() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_name", "AppOnStart");
            if (athenaCommonEventSink != null) {
                athenaCommonEventSink.success(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void handleAppOnStop() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_name", "AppOnStop");
            if (athenaCommonEventSink != null) {
                athenaCommonEventSink.success(jsonObject.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // The name must match the MethodChannel name used on the Dart side, or calls never reach
        // onMethodCall.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "toolkit");
        channel.setMethodCallHandler(this);
        // The anonymous stream handler is not stored; its only effect is to update
        // athenaCommonEventSink as Dart subscribes and cancels.
        new EventChannel(flutterPluginBinding.getBinaryMessenger(), "athena_common_event_channel").setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink eventSink) {
                // 保存事件接收器的一个引用
                athenaCommonEventSink = eventSink;
            }

            @Override
            public void onCancel(Object o) {
               // Clearing the sink makes later lifecycle events no-ops until Dart listens again.
               athenaCommonEventSink = null;
            }
        });
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // Dispatch is by exact method name; getPlatformVersion replies with "Android " followed by
        // Build.VERSION.RELEASE.
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("getExternalStorageRootDirectory")) {
            result.success(getExternalStorageRootDirectory());
        } else {
            // Any other name gets notImplemented, which Flutter raises on the Dart side as a
            // MissingPluginException.
            result.notImplemented();
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Unregisters the method handler so the detached engine no longer routes calls here.
        channel.setMethodCallHandler(null);
    }
}
