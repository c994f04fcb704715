/*
 * Exposes IKLogUploadManager to Flutter through a method channel named inke_log_uploader and an
 * event channel named inke_log_uploader_url. init has to run first: it creates the main-thread
 * handler the event helpers post through, checks three required URLs, wraps them in
 * LogUploadConfigWrapper, and schedules one fetch-task query. registerShake and upload each attach
 * a listener whose start, progress, success and failure callbacks become maps or errors on the
 * event sink. That sink exists only while Dart listens. Events raised before init, or while nobody
 * listens, are dropped.
 */
package com.wellara.inke_log_uploader;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.log.upload.manager.IKLogUploadManager;
import com.quavatro.ingkee.log.upload.manager.LogUploadListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class InkeLogUploaderPlugin implements FlutterPlugin, MethodCallHandler, EventChannel.StreamHandler {
    /**
     * Taken from the engine binding and cleared on detach; when null, init falls back to the
     * reflective Application lookup.
     */
    private Context mApplicationContext;
    /// The MethodChannel that will the communication between Flutter and native Android
    ///
    /// This local reference serves to register the plugin with the Flutter Engine and unregister it
    /// when the Flutter Engine is detached from the Activity
    private MethodChannel channel;
    /**
     * Set by onListen and cleared by onCancel; read only inside runnables posted to the main
     * looper.
     */
    private EventChannel.EventSink eventSink;
    /**
     * Created by init. While it is null, setEventSuccessResult and setEventFailResult post
     * nothing.
     */
    private Handler handler;


    // Registration through the legacy Registrar API.
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // This path never sets mApplicationContext or the channel field, so init gets its context
        // from ActivityThread through reflection.
        InkeLogUploaderPlugin plugin = new InkeLogUploaderPlugin();
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "inke_log_uploader");
        channel.setMethodCallHandler(plugin);

        final EventChannel eventChannel = new EventChannel(registrar.messenger(), "inke_log_uploader_url");
        eventChannel.setStreamHandler(plugin);
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
        mApplicationContext = flutterPluginBinding.getApplicationContext();
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log_uploader");
        channel.setMethodCallHandler(this);
        final EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log_uploader_url");
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + Build.VERSION.RELEASE);
        } else if (call.method.equals("init")) {
            //初始化
            handler = new Handler(Looper.getMainLooper());
            // The handler is already created at this point, even if the arguments then turn out to
            // be null or invalid.
            if (call.arguments != null) {
                // parseParam yields "" for an absent key, so bizName is optional. The three URLs
                // are checked in order tokenUrl, queryStatusUrl, updateResultUrl, and the first
                // empty one is named in the error details.
                String bizName = parseParam(call, "bizName");
                String tokenUrl = parseParam(call, "tokenUrl");
                if (TextUtils.isEmpty(tokenUrl)) {
                    paramError(result, "tokenUrl");
                    return;
                }
                String statusQueryUrl = parseParam(call, "queryStatusUrl");
                if (TextUtils.isEmpty(statusQueryUrl)) {
                    paramError(result, "queryStatusUrl");
                    return;
                }
                String resultUpdateUrl = parseParam(call, "updateResultUrl");
                if (TextUtils.isEmpty(resultUpdateUrl)) {
                    paramError(result, "updateResultUrl");
                    return;
                }
                // The binding context is preferred; reflection is only the fallback.
                Context applicationContext = mApplicationContext != null ? mApplicationContext : getApplication();//通过反射获取当前application
                LogUploadConfigWrapper wrapper = new LogUploadConfigWrapper(applicationContext, bizName, tokenUrl, statusQueryUrl, resultUpdateUrl);
                IKLogUploadManager.getInstance().init(wrapper);//初始化
                // MessageQueue access through Looper.getQueue needs API 23. The idle handler
                // returns false, so the query runs once, the first time the main queue goes idle.
                // Older versions instead wait a fixed 10000 ms, which is 10 seconds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            IKLogUploadManager.getInstance().queryFetchTask();//查询拉任务
                            return false;
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            IKLogUploadManager.getInstance().queryFetchTask();//查询拉任务
                        }
                    }, 10000);
                }
                // Success is reported right after scheduling; the fetch-task query itself has not
                // run yet.
                result.success(true);
            } else {
                result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
            }

        } else if (call.method.equals("addPath")) {
            //向上传列表添加路径
            if (call.arguments != null) {
                // The path is the string form of whatever Dart sent as arguments. Null arguments
                // answer false.
                String path = call.arguments.toString();
                IKLogUploadManager.getInstance().addPath(path);
                result.success(true);
            } else {
                result.success(false);
            }
        } else if (call.method.equals("registerShake")) {
            //注册摇一摇
            IKLogUploadManager.getInstance().registerShake(new LogUploadListener() {
                @Override
                public void onStart() {
                    setEventSuccessResult("start", 0, "");
                }

                @Override
                public void onProgress(long total, long progress) {
                    // The product is computed in long before dividing, so large byte counts do not
                    // overflow. For example, progress 512 of total 2048 gives 51200 / 2048 = 25.
                    int percent = (int) (progress * 100 / total);
                    setEventSuccessResult("progress", percent, "");
                }

                @Override
                public void onSuccess(String url) {
                    //服务器文件url
                    setEventSuccessResult("result", 0, url);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    setEventFailResult(errorCode, errorMsg);
                }
            });
            // This only confirms that the listener is registered; the upload's outcome reaches
            // Dart later on the event channel.
            result.success(true);

        } else if (call.method.equals("unRegisterShake")) {
            //注销摇一摇
            IKLogUploadManager.getInstance().unRegisterShake();
            result.success(true);

        } else if (call.method.equals("confirmFetchResult")) {
            //确认服务器提交了文件
            String effectUrl = parseParam(call, "effectUrl");
            // An absent or empty effectUrl answers error "-1" with "effectUrl" as details, and the
            // manager is not called.
            if (TextUtils.isEmpty(effectUrl)) {
                paramError(result, "effectUrl");
                return;
            }
            IKLogUploadManager.getInstance().confirmFetchResult(effectUrl);
            result.success(true);

        } else if (call.method.equals("upload")) {

            // Same listener shape as registerShake, but here the upload is requested directly.
            IKLogUploadManager.getInstance().upload(new LogUploadListener() {
                @Override
                public void onStart() {
                    setEventSuccessResult("start", 0, "");
                }

                @Override
                public void onProgress(long total, long progress) {
                    int percent = (int) (progress * 100 / total);
                    setEventSuccessResult("progress", percent, "");
                }

                @Override
                public void onSuccess(String url) {
                    //服务器文件url
                    setEventSuccessResult("result", 0, url);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    setEventFailResult(errorCode, errorMsg);
                }
            });
            // As with registerShake, true means the request was handed off; results arrive as
            // events.
            result.success(true);
        } else {
            result.notImplemented();
        }
    }

    /**
     * Event channel, 日志上传事件（开始、进度、结果）
     */
    private void setEventSuccessResult(final String event, final int process, final String url) {
        // Events are posted to the main looper because Flutter's EventSink must be used on the
        // platform thread. Each map has the keys event, progress and url. Start events carry 0 and
        // "", progress events carry "", and result events carry 0 and the returned url.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> map = new HashMap<>();
                    map.put("event", event);
                    map.put("progress", process);
                    map.put("url", url);
                    // The sink is read inside the runnable because Dart may cancel between the
                    // post and the run.
                    if (eventSink != null) {
                        eventSink.success(map);
                    }
                }
            });
        }

    }

    /**
     * Event channel, 日志上传失败
     */
    private void setEventFailResult(final int errorCode, final String errMsg) {
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (eventSink != null) {
                        // The numeric error code becomes the string code, and the message is sent
                        // as both message and details.
                        eventSink.error(String.valueOf(errorCode), errMsg, errMsg);
                    }
                }
            });
        }
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        // Only the method channel is detached here; handler and eventSink are left as they are.
        channel.setMethodCallHandler(null);
        channel = null;
        mApplicationContext = null;
    }

    /**
     * Missing keys come back as "" instead of null, so callers can test with TextUtils.isEmpty. A
     * present value is cast unchecked to String.
     */
    private String parseParam(MethodCall call, String key) {
        if (call.argument(key) != null) {
            return call.argument(key);
        }
        return "";
    }

    private void paramError(Result result, String param) {
        // Every parameter error uses code "-1" and carries the offending key in the details.
        result.error(String.valueOf(-1), "parameter can not be null!", param);
    }

    private Application getApplication() {
        // The binding's application context is normally the Application itself, which avoids the
        // reflective lookup.
        if(mApplicationContext instanceof Application) {
            return (Application) mApplicationContext;
        }
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentApplication");
            Application application = (Application) method.invoke(null, (Object[]) null);
            if (application != null) {
                return application;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // Replaces any earlier sink; events from the upload listeners go only to the latest
        // listener.
        eventSink = events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }
}
