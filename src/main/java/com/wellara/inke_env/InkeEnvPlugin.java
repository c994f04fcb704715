/*
 * Bridges the Flutter method channel "inke_env" to the IKEnv environment library. onMethodCall
 * first makes sure IKEnv is set up once, using the application context captured at attach time,
 * then routes each method to a query or to an environment switch. One observer, built with the
 * plugin object, is registered during that setup and sends IKEnv's before-switch and after-switch
 * events back to Dart over the same channel. Detaching unregisters the observer, clears the flag
 * and drops the channel, so a later attach must set up IKEnv again.
 */
package com.wellara.inke_env;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.quavatro.ingkee.ikenv.IKEnv;
import com.quavatro.ingkee.ikenv.environment.IKEnvironment;
import com.quavatro.ingkee.ikenv.observer.IKEnvChangedObserver;
import com.quavatro.ingkee.logger.IKLog;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InkeEnvPlugin implements FlutterPlugin, MethodCallHandler {

  private static final String TAG = "InkeEnvPlugin";
  private Context mApplicationContext;
  private MethodChannel mChannel;
  /**
   * Built once per plugin object and kept final, so the same instance is passed to register and
   * unregister.
   */
  private final IKEnvChangedObserver mObserver = generateEnvChangedObserver();
  /**
   * Set right after init runs and reset on detach, so the first call after a re-attach sets up
   * IKEnv again.
   */
  private boolean isInit = false;

  @Override
  public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
    mChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_env");
    mChannel.setMethodCallHandler(this);
    mApplicationContext = flutterPluginBinding.getApplicationContext();
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    final String method = call.method;
    // A null method name is answered before any setup is tried, so it never triggers IKEnv.init.
    if (method == null) {
      result.notImplemented();
      return;
    }
    // 初始化
    if (!lazyInit(result)) {
      return;
    }
    // 开始判断
    switch (method) {
      case "getPlatformVersion":
        // 获取当前的 SDK 版本
        result.success("Android " + Build.VERSION.RELEASE);
        break;
      case "getCurrentEnv":
        // 获取当前的环境
        getCurrentEnv(result);
        break;
      case "getDefaultEnv":
        // 获取默认的环境
        getDefaultEnv(result);
        break;
      case "switchEnv":
        // 环境切换
        switchEnv(call, result);
        break;
      case "supportEnvList":
        // 获取支持的环境列表
        getSupportEnvList(result);
        break;
      case "getCurrentEnvConfig":
        getCurrentEnvConfig(result);
        break;
      default:
        result.notImplemented();
        break;
    }
  }

  /**
   * Returns true when already set up or when setup runs now. With no context it sends an error
   * with an empty code and returns false, so onMethodCall stops without replying twice.
   */
  private boolean lazyInit(Result result) {
    if (!isInit) {
      if (mApplicationContext != null) {
        init(mApplicationContext);
        isInit = true;
      } else {
        result.error("", "初始化失败，无法获取context", "初始化失败，无法获取context");
        return false;
      }
    }
    return true;
  }

  private void init(@NonNull Context context) {
    IKEnv.init(context);
    // Unregistering first means a repeated init adds this observer at most once.
    IKEnv.unregisterEnvChangedObserver(mObserver);
    IKEnv.registerEnvChangedObserver(mObserver);
    IKLog.i(TAG, "InkeEnvPlugin init");
  }

  private void getCurrentEnvConfig(@NonNull Result result) {
    Map<String, Object> currentEnvConfig = IKEnv.getCurrentEnvConfig();
    // A null config is replaced by an empty map, so Dart receives {} rather than null.
    if (currentEnvConfig == null) {
      currentEnvConfig = new HashMap<>();
    }
    result.success(currentEnvConfig);
  }

  private void getSupportEnvList(@NonNull Result result) {
    Set<?> supportEnvList = IKEnv.getSupportEnvList();
    // The Set is copied into an ArrayList because Flutter's standard codec encodes lists, not
    // sets.
    result.success(new ArrayList<>(supportEnvList));
  }

  private void getCurrentEnv(@NonNull Result result) {
    IKEnvironment currentEnv = IKEnv.getCurrentEnv();
    result.success(currentEnv.getName());
  }

  private void getDefaultEnv(@NonNull Result result) {
    IKEnvironment defaultEnv = IKEnv.geDefaultEnv();
    result.success(defaultEnv.getName());
  }

  private void switchEnv(@NonNull MethodCall call, @NonNull Result result) {
    String env = call.argument("env");
    if (env == null) {
      result.error("", "env字段不能为null", "");
      return;
    }
    // The name is looked up with IKEnvironment.get. The reply is true as soon as switchEnv
    // returns, and switch progress reaches Dart separately through the observer.
    IKEnv.switchEnv(IKEnvironment.get(env));
    result.success(true);
  }

  private IKEnvChangedObserver generateEnvChangedObserver() {
    return new IKEnvChangedObserver() {
      /**
       * 即将切换环境前回调
       * @param currentEnv 当前环境
       * @param upcomingEnv 即将切换到的环境
       */
      @Override
      public void onIntending(IKEnvironment currentEnv, IKEnvironment upcomingEnv) {
        Map<String, String> map = new HashMap<>();
        map.put("currentEnv", currentEnv.getName());
        map.put("upcomingEnv", upcomingEnv.getName());
        // Sends both environment names to the Dart handler invokeOnIntendingCallbacks under the
        // keys currentEnv and upcomingEnv.
        mChannel.invokeMethod("invokeOnIntendingCallbacks", map);
      }

      /**
       * 环境切换完成后回调
       * @param currentEnv 切换后的环境
       */
      @Override
      public void onFinished(IKEnvironment currentEnv) {
        Map<String, String> map = new HashMap<>();
        map.put("currentEnv", currentEnv.getName());
        // Only the name of the new environment is sent, under currentEnv.
        mChannel.invokeMethod("invokeOnFinishedCallbacks", map);
      }
    };
  }

  @Override
  public void onDetachedFromEngine(FlutterPluginBinding binding) {
    // The observer is registered only inside init, so there is nothing to remove unless init ran.
    if (isInit) {
      IKEnv.unregisterEnvChangedObserver(mObserver);
      isInit = false;
    }
    mChannel.setMethodCallHandler(null);
    mChannel = null;
  }
}
