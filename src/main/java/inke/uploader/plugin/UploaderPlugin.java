/*
 * Bridges Flutter to a native upload manager: the "inke_uploader" method channel answers
 * getPlatformVersion, init and upload, and the "inke_uploader_event" event channel streams upload
 * progress back to Dart as JSON strings. init fills an UploadConfig on the IKUploadManager
 * singleton. upload hands a file to that same singleton on an IO thread and replies from the
 * listener callbacks. The eventSink field is the only state shared between the method and event
 * sides.
 */
package inke.uploader.plugin;

import android.app.Application;
import android.content.Context;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.file.upload.manager.IKUploadManager;
import com.quavatro.ingkee.file.upload.manager.UploadConfig;
import com.quavatro.ingkee.file.upload.manager.UploadListenerV2;
import com.quavatro.ingkee.json.Jsons;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import upload.UploadResult;

public class UploaderPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel methodChannel;
    public EventChannel eventChannel;
    /**
     * Set while a Dart listener is subscribed and cleared on cancel. Progress produced while it is
     * null is dropped, not queued.
     */
    public EventChannel.EventSink eventSink;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        methodChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_uploader");
        eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_uploader_event");

        methodChannel.setMethodCallHandler(this);
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                eventSink = events;
            }

            @Override
            public void onCancel(Object arguments) {
                eventSink = null;
            }
        });
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        methodChannel.setMethodCallHandler(null);
        eventChannel.setStreamHandler(null);

        // The handlers are removed before the fields are nulled, so no further calls arrive that
        // would reach these channels.
        methodChannel = null;
        eventChannel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            // Each failed check answers with error code "-1" and returns early, so result is
            // replied to exactly once.
            if (call.arguments != null) {
                if (call.argument("bizName") == null) {
                    result.error(String.valueOf(-1), "bizName can not be null!", "bizName can not be null!");
                    return;
                }

                final String bizName = call.argument("bizName");

                if (call.argument("tokenUrl") == null) {
                    result.error(String.valueOf(-1), "tokenUrl can not be null!", "tokenUrl can not be null!");
                    return;
                }

                final String tokenUrl = call.argument("tokenUrl");

                // The config's getters are evaluated lazily. getContext resolves the application
                // through reflection on every call, and getUid reads AtomManager each time it is
                // asked, so the uid is whatever is current when the manager queries it.
                IKUploadManager.getInstance().init(new UploadConfig() {
                    @Override public Context getContext() {
                        return findCurrentApplication();
                    }

                    @Override public String getBizName() {
                        return bizName;
                    }

                    @Override public String getTokenUrl() {
                        return tokenUrl;
                    }

                    @Override public String getUid() {
                        return AtomManager.getInstance().getAtomModel().getUid();
                    }
                });

                // Success is reported as soon as init returns; nothing here waits for the token
                // URL to be contacted.
                result.success(true);
            } else {
                result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
            }
        } else if (call.method.equals("upload")) {
            // The work goes to the IO pool so the platform thread is not blocked; the reply comes
            // later from a listener callback on whatever thread the manager uses.
            ThreadPools.IO_THREAD_POOL.get().submit(new Runnable() {
                @Override public void run() {
                    startUpload(call, result);
                }
            });
        } else {
            result.notImplemented();
        }
    }

    public final void startUpload(MethodCall call, MethodChannel.Result result) {
        // 先不处理
        Map<String, String> queryParams = call.argument("queryParams");
        Map<String, String> headers = call.argument("headers");

        String type = call.argument("type");
        String filePath = call.argument("filePath");
        String opt = call.argument("opt");

        // Progress events are tagged with this id so Dart can match them to the upload that
        // started them; a missing id is sent as an empty string.
        final String listenerId = call.argument("listenerId");

        IKUploadManager.getInstance().uploadResourceWithTypeAndOpt(type, filePath, opt,
                new UploadListenerV2() {
                    @Override public void onStart() {

                    }

                    @Override public void onProgress(long total, long sent) {
                        sendProgress(listenerId, total, sent);
                    }

                    @Override public void onSuccess(String file, String srcType, UploadResult uploadResult) {
                        // Only the file string reaches Dart; the richer result object is not
                        // forwarded.
                        result.success(file);
                    }

                    @Override public void onFailure(int errCode, String err) {
                        // The numeric code becomes the string error code, and the message is used
                        // for both the message and the details.
                        result.error(String.valueOf(errCode), err, err);
                    }
                });
    }

    public final Application findCurrentApplication() {
        try {
            // ActivityThread.currentApplication is reached through reflection. Any failure is
            // printed and yields null, which getContext then returns.
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClazz.getMethod("currentApplication");
            Application application = (Application) method.invoke(null);
            if (application != null) {
                return application;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public final void sendProgress(String listenerId, long total, long send) {
        if (eventSink != null) {
            Map params = new HashMap();
            params.put("eventName", "progressCallback");
            params.put("listenerId", listenerId == null ? "" : listenerId);
            // Fraction of bytes sent, from 0 to 1. For example, 256 of 1024 gives 0.25. A zero
            // total reports 1.0 rather than dividing by zero.
            params.put("progress", total == 0 ? 1.0 : send / (double) total);

            String callbackBody = Jsons.toJson(params);
            // The event payload is a JSON string, not a map, so Dart must decode it. A null
            // serialization is sent as an empty string.
            eventSink.success(callbackBody == null ? "" : callbackBody);
        }
    }
}
