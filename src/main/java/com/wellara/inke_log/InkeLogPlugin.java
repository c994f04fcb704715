/*
 * Bridges a Flutter channel named inke_log to IKLog. init builds an IKLogConfig from optional map
 * arguments and initialises IKLog with it. Five level methods forward the string form of their
 * argument. getLogPath reports the configured log path, or a default folder under the app's files
 * directory, and errors when IKLog has no config. The Application that init and getLogPath need is
 * fetched through reflection on ActivityThread rather than from the plugin binding.
 */
package com.wellara.inke_log;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.logger.config.IKLogConfig;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.lang.reflect.Method;

public class InkeLogPlugin implements FlutterPlugin, MethodCallHandler {

  /**
   * The MethodChannel that will the communication between Flutter and native Android
   *
   * This local reference serves to register the plugin with the Flutter Engine and unregister it
   * when the Flutter Engine is detached from the Activity
   */
  private MethodChannel channel;
  /**
   * These strings are matched against call.method in onMethodCall; a Dart call with any other name
   * falls through to notImplemented.
   */
  private static final String METHOD_PLATFORM_VERSION = "getPlatformVersion";
  private static final String METHOD_INIT = "init";
  private static final String METHOD_LOG_V = "v";
  private static final String METHOD_LOG_I = "i";
  private static final String METHOD_LOG_D = "d";
  private static final String METHOD_LOG_W = "w";
  private static final String METHOD_LOG_E = "e";
  private static final String METHOD_GET_LOGPATH = "getLogPath";

  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_log");
    channel.setMethodCallHandler(this);
  }

  @Override
  public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
    switch (call.method) {
      case METHOD_PLATFORM_VERSION: {
        result.success("Android " + Build.VERSION.RELEASE);
      }
      break;
      case METHOD_INIT: {
        // init requires non-null arguments, and otherwise answers with error code "-1". Each key
        // is copied only when present, so IKLogConfig keeps its own defaults for keys Dart leaves
        // out. call.argument casts unchecked, so a value whose Dart type does not match the
        // field's type fails at the assignment.
        if (call.arguments != null) {
          IKLogConfig loggerConfig = new IKLogConfig();
          if (call.argument("bizName") != null) {
            loggerConfig.bizName = call.argument("bizName");
          }
          if (call.argument("cachePath") != null) {
            loggerConfig.cachePath = call.argument("cachePath");
          }
          if (call.argument("logPath") != null) {
            loggerConfig.logPath = call.argument("logPath");
          }
          if (call.argument("logLevel") != null) {
            loggerConfig.logLevel = call.argument("logLevel");
          }
          if (call.argument("namePrefix") != null) {
            // The Dart key namePrefix is stored in the field spelled namePreFix.
            loggerConfig.namePreFix = call.argument("namePrefix");
          }
          if (call.argument("showLog") != null) {
            loggerConfig.showLog = call.argument("showLog");
          }
          if (call.argument("maxLogSize") != null) {
            loggerConfig.maxLogSize = call.argument("maxLogSize");
          }
          // The Application comes from the reflective lookup below, not from the engine binding.
          IKLog.init(getApplication(), loggerConfig, null);
          result.success(true);
        } else {
          result.error(String.valueOf(-1), "arguments can not be null!", "arguments can not be null!");
        }
      }
      break;
      case METHOD_LOG_V: {
        // Each level method logs arguments.toString(), so a map or list is logged in its Java
        // string form. Null arguments answer false rather than an error.
        if (call.arguments != null) {
          IKLog.v(call.arguments.toString());
          result.success(true);
        } else {
          result.success(false);
        }
      }
      break;
      case METHOD_LOG_I: {
        if (call.arguments != null) {
          IKLog.i(call.arguments.toString());
          result.success(true);
        } else {
          result.success(false);
        }
      }
      break;
      case METHOD_LOG_D: {
        if (call.arguments != null) {
          IKLog.d(call.arguments.toString());
          result.success(true);
        } else {
          result.success(false);
        }
      }
      break;
      case METHOD_LOG_W: {
        if (call.arguments != null) {
          IKLog.w(call.arguments.toString());
          result.success(true);
        } else {
          result.success(false);
        }
      }
      break;
      case METHOD_LOG_E: {
        if (call.arguments != null) {
          IKLog.e(call.arguments.toString());
          result.success(true);
        } else {
          result.success(false);
        }
      }
      break;
      case METHOD_GET_LOGPATH: {
        // getLoggerConfig() is read up to three times here; a null config means IKLog has no
        // configuration, and Dart gets error "-1".
        if (IKLog.getLoggerConfig() != null) {
          if (!TextUtils.isEmpty(IKLog.getLoggerConfig().logPath)) {
            result.success(IKLog.getLoggerConfig().logPath);
          } else {
            // An empty or null logPath falls back to the files directory plus "/log", for example
            // "<filesDir>/log".
            result.success(getApplication().getFilesDir() + "/log");
          }
        } else {
          result.error(String.valueOf(-1), "You should init IKLog first!", "You should init IKLog first!");
        }
      }
      break;
      default:
        result.notImplemented();
        break;
    }
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    channel.setMethodCallHandler(null);
  }

  /**
   * Calls the static ActivityThread.currentApplication through reflection. Any failure is printed
   * and null is returned, as it is when no Application exists yet.
   */
  private Application getApplication() {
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
}
