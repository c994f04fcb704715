/*
 * Bridges a log-upload manager to Flutter: a method channel receives commands and an event channel
 * streams upload progress back. init checks four required string arguments, builds a
 * LogUploadConfig whose getters return them, then defers a queryFetchTask call on the main looper.
 * registerShake and upload answer true at once and report their outcome later. Their listeners
 * post maps or errors to the main thread, where they go to the sink that onListen stored. Events
 * raised before init creates mainHandler, or while nobody listens, are dropped.
 */
package plugin.logupload;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.log.upload.manager.IKLogUploadManager;
import com.quavatro.ingkee.log.upload.manager.LogUploadConfig;
import com.quavatro.ingkee.log.upload.manager.LogUploadListener;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;
import java.util.HashMap;

public class LogUploadPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler,EventChannel.StreamHandler {


    /**
     * Set by onListen and cleared by onCancel; it is read only inside runnables posted to the main
     * looper.
     */
    public EventChannel.EventSink eventSink;

    /**
     * Created by init on the main looper; until then, postError and postEvent drop everything.
     */
    public Handler mainHandler;

    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log_uploader");
        channel.setMethodCallHandler(this);
        // The event channel is a local variable; only its stream handler, this plugin, keeps the
        // sink.
        final EventChannel eventChannel = new EventChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log_uploader_url");
        eventChannel.setStreamHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Only the method channel's handler is removed here; the event channel's stream handler
        // stays set.
        channel.setMethodCallHandler(null);
        this.channel = null;
    }
    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        eventSink =events;
    }

    @Override
    public void onCancel(Object arguments) {
        eventSink = null;
    }


    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("getPlatformVersion")) {
            result.success("Android " + android.os.Build.VERSION.RELEASE);
        }else if(call.method.equals("init")){
            // Created before the argument check, so even a failed init enables event posting.
            mainHandler = new Handler(Looper.getMainLooper());
            if (call.arguments!=null) {
                // readStringArg turns an absent key into an empty string, so one isEmpty test
                // covers both cases. The first missing key, in the order bizName, tokenUrl,
                // queryStatusUrl, updateResultUrl, is named in the error details.
                final String bizName = readStringArg(call,"bizName");
                if(TextUtils.isEmpty(bizName)){
                    replyMissingParam(result,"bizName");
                    return;
                }
                final String tokenUrl = readStringArg(call,"tokenUrl");
                if(TextUtils.isEmpty(tokenUrl)){
                    replyMissingParam(result,"tokenUrl");
                    return;
                }
                final String queryStatusUrl = readStringArg(call,"queryStatusUrl");
                if(TextUtils.isEmpty(queryStatusUrl)){
                    replyMissingParam(result,"queryStatusUrl");
                    return;
                }
                final String updateResultUrl = readStringArg(call,"updateResultUrl");
                if(TextUtils.isEmpty(updateResultUrl)){
                    replyMissingParam(result,"updateResultUrl");
                    return;
                }
                // The config returns the strings captured by this call. getContext and getUid are
                // evaluated each time they are called, so the uid is read from AtomManager at that
                // moment.
                IKLogUploadManager.getInstance().init(new LogUploadConfig() {
                    @Override
                    public String getBizName() {
                        return bizName;
                    }

                    @Override
                    public Context getContext() {
                        return applicationOf(LogUploadPlugin.this);
                    }

                    @Override
                    public String getTokenUrl() {
                        return tokenUrl;
                    }

                    @Override
                    public String getStatusQueryUrl() {
                        return queryStatusUrl;
                    }

                    @Override
                    public String getResultUpdateUrl() {
                        return updateResultUrl;
                    }

                    @Override
                    public String getUid() {
                        return AtomManager.getInstance().getAtomModel().getUid();
                    }
                });
                // The MessageQueue is reached through Looper.getQueue, which exists from API 23
                // (M) on; older systems fall back to a fixed delay.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Runs once when the main thread's queue goes idle
                    Looper.getMainLooper().getQueue().addIdleHandler(new MessageQueue.IdleHandler() {
                        @Override
                        public boolean queueIdle() {
                            IKLogUploadManager.getInstance().queryFetchTask();
                            // Returning false removes the idle handler after its first run, so the
                            // query runs once per init.
                            return false;
                        }
                    });
                } else {
                    // Post on the main thread's queue
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs once on the main thread, 10000 ms (ten seconds) after init.
                            IKLogUploadManager.getInstance().queryFetchTask();
                        }
                    }, 10000);
                }
                // True only means the config was accepted; the deferred query has not run yet.
                result.success(true);
            } else {
                result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
            }
        }else if( call.method.equals("addPath")){
            // The argument's text form is added as a path; a null argument is answered with false.
            Object path = call.arguments;
            if(path!=null) {
                String logPath = path.toString();
                IKLogUploadManager.getInstance().addPath(logPath);
                result.success(true);
            }else{
                result.success(false);
            }
        }else if( call.method.equals("registerShake")  ){
            // The upload outcome is not part of this result. The listener turns failures into
            // error events, and start, progress and success into maps of event, progress and url;
            // the start and result events carry progress 0.
            IKLogUploadManager.getInstance().registerShake(new LogUploadListener() {
                @Override
                public void onFailure(int code, String msg) {
                    dispatchError(LogUploadPlugin.this,code,msg);
                }

                @Override
                public void onProgress(long now, long total) {
                    int progress = (int) ((100*total)/now);
                    dispatchEvent(LogUploadPlugin.this,"progress",progress,"");
                }

                @Override
                public void onStart() {
                    dispatchEvent(LogUploadPlugin.this,"start",0,"");
                }

                @Override
                public void onSuccess(String effectUrl) {
                    dispatchEvent(LogUploadPlugin.this,"result",0,effectUrl);
                }
            });
            // Answered at once, before the manager reports anything through the listener.
            result.success(true);
        }else if( call.method.equals("unRegisterShake") ){
            IKLogUploadManager.getInstance().unRegisterShake();
            result.success(true);
        }else if( call.method.equals("confirmFetchResult") ){
            // Only effectUrl is required here; an absent or empty value gets error "-1" naming the
            // key.
            String url = readStringArg(call,"effectUrl");
            if(TextUtils.isEmpty(url)){
                replyMissingParam(result,"effectUrl");
                return;
            }
            IKLogUploadManager.getInstance().confirmFetchResult(url);
            result.success(true);
        }else if( call.method.equals("upload") ){
            // Same forwarding as registerShake, attached to the manager's upload call; the success
            // URL arrives as the url of a "result" event.
            IKLogUploadManager.getInstance().upload(new LogUploadListener() {
                @Override
                public void onFailure(int code, String msg) {
                    dispatchError(LogUploadPlugin.this,code,msg);
                }

                @Override
                public void onProgress(long now, long total) {
                    int progress = (int) ((100*total)/now);
                    dispatchEvent(LogUploadPlugin.this,"progress",progress,"");
                }

                @Override
                public void onStart() {
                    dispatchEvent(LogUploadPlugin.this,"start",0,"");
                }

                @Override
                public void onSuccess(String url) {
                    dispatchEvent(LogUploadPlugin.this,"result",0,url);
                }
            });
            result.success(true);
        }
        else {
            result.notImplemented();
        }
    }

    public static Application applicationOf(LogUploadPlugin plugin) {
        return plugin.findApplication();
    }

    /**
     * The error event carries msg as both its message and its details, and the code goes out as
     * text.
     */
    public final void postError(final int code, final String msg) {
        if(mainHandler != null) mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if(eventSink!=null) eventSink.error(String.valueOf(code),msg,msg);
            }
        });
    }

    public final void postEvent(final String event, final int progress,final String url) {
        // Posting to the main handler keeps every sink call on the main thread. The sink is read
        // when the runnable runs, so a cancel in between drops the event.
        if(mainHandler != null) mainHandler.post(new Runnable() {
            @Override
            public void run() {
                final HashMap<String,Object> eventInfo = new HashMap<>();
                eventInfo.put("event" ,event);
                eventInfo.put("progress" ,progress);
                eventInfo.put("url" ,url);
                if(eventSink!=null) eventSink.success(eventInfo);
            }
        });
    }

    /**
     * Static forwarders used by the anonymous listeners; each calls the instance method on the
     * plugin passed in.
     */
    public static void dispatchError(LogUploadPlugin plugin, int code, String msg) {
        plugin.postError(code, msg);
    }

    public static void dispatchEvent(LogUploadPlugin plugin, String event, int progress,String url) {
        plugin.postEvent(event,progress,url);
    }



    /**
     * Returns "" for an absent key; a present value is cast to String.
     */
    public final String readStringArg(MethodCall call, String key){
        return call.argument(key)!=null ? (String) call.argument(key) : ""  ;
    }

    /**
     * msg becomes the error details, so it names the missing key.
     */
    public final void replyMissingParam(MethodChannel.Result result,String msg){
        result.error(String.valueOf(-1), "parameter can not be null!", msg);
    }


    // Obtains the current Application through ActivityThread via reflection.
    public final Application findApplication() {
        try {
            final Class<?> activityThread = Class.forName("android.app.ActivityThread");
            final Method currentApplication = activityThread.getMethod("currentApplication");
            final Application application = (Application) currentApplication.invoke(null, new Object[0]);
            if (application != null) {
                return application;
            }
        } catch (Exception e) {
            // Failures are printed and yield null, which getContext then returns to the upload
            // manager.
            e.printStackTrace();
        }
        return null;
    }
}
