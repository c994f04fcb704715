/*
 * Exposes a file logger to Flutter through a method channel that is bound when the plugin attaches
 * to an engine. onMethodCall routes init to build an IKLogConfig from the call's keyed arguments.
 * It passes the text of the one-letter methods to the IKLog method of the same name and reports
 * the configured or fallback log directory. The Application the logger needs is looked up by
 * reflection in findApplication, not taken from the binding.
 */
package plugin.log;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.logger.config.IKLogConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Method;

public class LogPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {


    /**
     * Set on attach; onDetachedFromEngine only removes the handler, so the field keeps the old
     * channel.
     */
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "getPlatformVersion":{
                result.success("Android " + android.os.Build.VERSION.RELEASE);
                break;
            }
            case "init": {
                // Arguments are read by key; with no arguments at all, init fails with error code
                // "-1" and IKLog.init is not called.
                if (call.arguments!=null) {
                    IKLogConfig config = new IKLogConfig();
                    // Each key is copied only when present, so absent keys keep the IKLogConfig
                    // defaults. call.argument is generic, so each value is cast to the type of the
                    // field it goes into; note that namePrefix is stored in namePreFix.
                    if (call.argument("bizName")!=null) {
                        config.bizName = call.argument("bizName");
                    }
                    if (call.argument("cachePath")!=null) {
                        config.cachePath = call.argument("cachePath");
                    }
                    if (call.argument("logPath")!=null) {
                        config.logPath = call.argument("logPath");
                    }
                    if (call.argument("logLevel")!=null) {
                        config.logLevel = call.argument("logLevel");
                    }
                    if (call.argument("namePrefix")!=null) {
                        config.namePreFix = call.argument("namePrefix");
                    }
                    if (call.argument("showLog")!=null) {
                        config.showLog = call.argument("showLog");
                    }
                    if (call.argument("maxLogSize")!=null) {
                        config.maxLogSize = call.argument("maxLogSize");
                    }
                    // The Application comes from findApplication, not from the plugin binding, and
                    // the third argument is passed as null.
                    IKLog.init(findApplication(), config, null);
                    result.success(true);
                } else {
                    result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
                }
                break;
            }
            // The whole argument becomes the message through toString; a null argument logs
            // nothing and is answered with false rather than an error. The four cases below follow
            // the same pattern.
            case "v":{
                Object msg = call.arguments;
                if(msg!=null){
                    IKLog.v(msg.toString());
                    result.success(true);
                }else{
                    result.success(false);
                }
                break;
            }
            case "i":{
                Object msg = call.arguments;
                if(msg!=null){
                    IKLog.i(msg.toString());
                    result.success(true);
                }else{
                    result.success(false);
                }
                break;
            }
            case "d":{
                Object msg =  call.arguments;
                if(msg!=null){
                    IKLog.d(msg.toString());
                    result.success(true);
                }else{
                    result.success(false);
                }
                break;
            }
            case "e":{
                Object msg =  call.arguments;
                if(msg!=null){
                    IKLog.e(msg.toString());
                    result.success(true);
                }else{
                    result.success(false);
                }
                break;
            }
            case "w":{
                Object msg = call.arguments;
                if(msg!=null){
                    IKLog.w(msg.toString());
                    result.success(true);
                }else{
                    result.success(false);
                }
                break;
            }
            case "getLogPath":{
                // Before init the logger config is null, and the caller gets error "-1".
                if(IKLog.getLoggerConfig()==null){
                    result.error(String.valueOf(-1), "You should init IKLog first!", "You should init IKLog first!");
                    break;
                }
                // An empty configured logPath falls back to the app's files directory with "/log"
                // appended, for example filesDir/log.
                if(!TextUtils.isEmpty(IKLog.getLoggerConfig().logPath)) {
                    result.success(IKLog.getLoggerConfig().logPath);
                }else{
                    Application app = findApplication();
                    result.success(app.getFilesDir()+"/log");
                }
                break;
            }
            default:{
                result.notImplemented();
                break;
            }
        }

    }


    // Obtains the current Application through ActivityThread via reflection.
    public final Application findApplication() {
        try {
            // ActivityThread.currentApplication is a static hidden framework method, so it is
            // invoked with a null receiver and no arguments.
            final Class<?> activityThread = Class.forName("android.app.ActivityThread");
            final Method currentApplication = activityThread.getMethod("currentApplication");
            final Application application = (Application) currentApplication.invoke(null, new Object[0]);
            if (application != null) {
                return application;
            }
        } catch (Exception e) {
            // Any reflection failure is printed and becomes a null return, which callers receive
            // unchanged.
            e.printStackTrace();
        }
        return null;
    }

}
