/*
 * Exposes the IKLocationManager singleton to Dart over the method channel "inke_location". It can
 * be wired either through the Registrar entry point or through the FlutterPlugin and ActivityAware
 * lifecycle. onMethodCall maps each method name, with several names as aliases, to a status query,
 * a third-party locator switch, an init that builds an IKLocationConfig, or an asynchronous
 * location request whose listener completes the Dart Result later. notifyLocationCallback flattens
 * every location into a map. Permission requests need a live Activity: concurrent callers are
 * queued under a lock, only the first one opens the system dialog, and one lazily created listener
 * answers every queued Result. The activity callbacks keep the activity reference and binding
 * current and move that listener to each new binding.
 */
package com.wellara.inke_location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.quavatro.ingkee.location.IKLocationManager;
import com.quavatro.ingkee.location.config.IKLocationConfig;
import com.quavatro.ingkee.location.listener.IKLocationUpdateListener;
import com.quavatro.ingkee.location.model.IKLocation;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class InkeLocationPlugin implements FlutterPlugin, MethodCallHandler, ActivityAware {

    static final String TAG = "InkeLocationPlugin";
    /**
     * This code is passed to requestPermissions and checked in the listener, so permission results
     * for other codes are ignored.
     */
    private static final int reqCode = 5371;
    private Context mAppContext;
    private MethodChannel mChannel; // ik 位置信息通道
    /**
     * A weak reference, so the plugin does not keep the Activity alive. It is null between detach
     * and the next attach.
     */
    private WeakReference<Activity> mCurrentActivityRef; // 当前 Activity 的弱引用
    private ActivityPluginBinding mActivityBinding; // Activity Binding
    /**
     * Set only by registerWith. The permission listener falls back to it when there is no activity
     * binding.
     */
    private Registrar mRegister;    // register
    /**
     * Created on the first permission request that opens a dialog, and added again to each binding
     * in onAttachedToActivity.
     */
    private RequestPermissionsResultListener mRequestPermissionListener;
    /**
     * Also serves as the lock for the permission flow. A non-empty list means a dialog is already
     * waiting for its answer.
     */
    private final List<Result> mPendingRequestPermissionResults = new ArrayList<>();    // 等待返回授权结果的 result 列表

    /**
     * Entry point for Registrar-based registration. It fills the channel, activity, context and
     * registrar itself, without the embedding's attach callbacks.
     */
    public static void registerWith(Registrar registrar) {
        final InkeLocationPlugin plugin = new InkeLocationPlugin();
        plugin.mChannel = new MethodChannel(registrar.messenger(), "inke_location");
        plugin.mCurrentActivityRef = new WeakReference<>(registrar.activity());
        plugin.mAppContext = registrar.context();
        plugin.mRegister = registrar;
        plugin.mChannel.setMethodCallHandler(plugin);
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        mAppContext = flutterPluginBinding.getApplicationContext();
        // A channel already set on this instance is kept rather than replaced.
        if (mChannel == null) {
            mChannel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "inke_location");
            mChannel.setMethodCallHandler(this);
        }
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding flutterPluginBinding) {
        // Only the handler is cleared, and the mChannel field keeps its value.
        if (mChannel != null) {
            mChannel.setMethodCallHandler(null);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        final String method = call.method;
        // An empty or null method name gets an error with code "-1" rather than notImplemented.
        if (TextUtils.isEmpty(method)) {
            result.error(String.valueOf(-1), "Bad method call!", "method is miss or null!");
            return;
        }
        switch (method) {
            // 获取当前位置信息
            case "location":
                // Replies from the last known third-party fix without starting a new request. A
                // null fix turns into an error inside notifyLocationCallback.
                notifyLocationCallback(result, IKLocationManager.getInstance().getLastKnownThirdPartyLocation());
                break;
            // 更新第三方定位
            case "updateLocation":
            // The three names are aliases for the same third-party request.
            case "updateThirdPartLocation":
            case "updateAMapLocation":
                updateThirdPartLocation(result);
                break;
            // 更新系统定位
            case "updateSystemLocation":
                updateSystemLocation(result);
                break;
            // 初始化
            case "init":
                init(call, result);
                break;
            // 判断是否有定位权限
            case "hasLocationPermission":
            case "isLocationAuthorizationEnable":
                // True when either the loose or the strict permission is held.
                result.success(IKLocationManager.getInstance().hasLooseLocationPermission() || IKLocationManager.getInstance().hasStrictLocationPermission());
                break;
            // 是否开启定位服务
            case "isLocationServiceEnable":
                isLocationServiceEnable(result);
                break;
            // 请求 Android 定位服务开关
            case "requestLocationService":
                requestLocationService();
                break;
            // 请求定位授权
            case "requestLocationAuthorization":
            case "requestLocationPermission":
                requestLocationAuthorization(result);
                break;
            // 获取本地持久化的第三方定位器
            case "currentThirdPartLocationService":
                result.success(IKLocationManager.getInstance().getCurrentThirdPartyLocatorName());
                break;
            // 获取可用的第三方定位器列表
            case "availableThirdPartLocationService":
                Set<String> locatorNames = IKLocationManager.getInstance().getAllThirdPartyLocatorNames();
                result.success(new ArrayList<>(locatorNames));
                break;
            // 切换定位器
            case "switchThirdPartLocationService":
                Object service = call.argument("service");
                // Replies false when the argument is missing, is not a String, or the manager
                // declines the locator name.
                if (service instanceof String && IKLocationManager.getInstance().switchThirdPartyLocator((String) service)) {
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            // 启用/禁止 定位功能
            case "setLocationEnable":
                // The whole arguments value is read as the flag, so Dart must pass a bare bool
                // rather than a map.
                Boolean enable = (Boolean) call.arguments;
                if (enable == null) {
                    result.error("", "argument is null", "argument is null");
                    return;
                }
                IKLocationManager.getInstance().setEnable(enable);
                result.success(true);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Both arguments are optional. Values that are absent or empty leave the IKLocationConfig
     * defaults in place.
     */
    private void init(@NonNull MethodCall methodCall, @NonNull Result result) {
        final IKLocationConfig config = new IKLocationConfig();
        Object apiKey = methodCall.argument("apiKey");
        if (!TextUtils.isEmpty((String) apiKey)) {
            config.apiKey = (String) apiKey;
        }
        Object timeoutLimit = methodCall.argument("timeoutLimit");
        // 传入的单位是秒，这里转换为毫秒
        if (timeoutLimit instanceof Number) {
            // Converts seconds to milliseconds through longValue: 15 becomes 15000, and 2.5 is cut
            // to 2, giving 2000.
            config.httpTimeOut = (int) (((Number) timeoutLimit).longValue() * 1000);
        }
        // The context is checked only after the arguments are parsed. Without it the manager is
        // never set up and the reply is an error with code "-1".
        if (mAppContext == null) {
            result.error(String.valueOf(-1), "params error!", "appContext is null!");
            return;
        }
        IKLocationManager.getInstance().init(mAppContext, config, new DefaultLocationLogDelegate());
        // 切换到预设的第三方定位器
        String preferredLocator = Utils.getResourceString(mAppContext, "DEFAULT_LOCATION_SERVICE");
        if (!TextUtils.isEmpty(preferredLocator)) {
            preferredLocator = preferredLocator.toLowerCase(Locale.getDefault());
            if (!IKLocationManager.getInstance().switchThirdPartyLocator(preferredLocator)) {
                IKLocationPluginLog.i("init --> can't switch to preferred locator whose name is " + preferredLocator);
            }
        }
        result.success(true);
    }

    /**
     * Replies false without a usable Activity and true if fine location is already granted.
     * Otherwise it queues the Result until the system dialog answers.
     */
    private void requestLocationAuthorization(final @NonNull Result result) {
        final Activity activity = mCurrentActivityRef == null ? null : mCurrentActivityRef.get();
        if (activity == null || activity.isFinishing()) {
            IKLocationPluginLog.e("requestLocationPermission --> activity is null or is finishing");
            result.success(false);
        } else if (ActivityCompat.checkSelfPermission(mAppContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            result.success(true);
        } else {
            synchronized (mPendingRequestPermissionResults) {
                // An empty queue means no dialog is open, so this caller starts one. Later callers
                // only join the queue and share the same answer.
                if (mPendingRequestPermissionResults.isEmpty()) {
                    // Without a binding or registrar there is nowhere to register the listener, so
                    // the call gives up with false.
                    if (mActivityBinding == null && mRegister == null) {
                        IKLocationPluginLog.e("requestLocationPermission --> mActivityBinding && register == null");
                        result.success(false);
                        return;
                    }
                    if (mRequestPermissionListener == null) {
                        mRequestPermissionListener = new RequestPermissionsResultListener() {
                            @Override
                            public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                                if (requestCode == reqCode) {
                                    // Only the first grant entry counts, because only
                                    // ACCESS_FINE_LOCATION is requested. An empty or null array is
                                    // treated as denied.
                                    boolean granted = grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                                    synchronized (mPendingRequestPermissionResults) {
                                        for (Result resultListener : mPendingRequestPermissionResults) {
                                            if (resultListener != null) {
                                                resultListener.success(granted);
                                            }
                                        }
                                        // The queue is cleared under the lock, so the next request
                                        // opens a new dialog.
                                        mPendingRequestPermissionResults.clear();
                                    }
                                }
                                // Returning false reports the event as not handled to the binding.
                                return false;
                            }
                        };
                        if (mActivityBinding != null) {
                            mActivityBinding.addRequestPermissionsResultListener(mRequestPermissionListener);
                        } else {
                            mRegister.addRequestPermissionsResultListener(mRequestPermissionListener);
                        }
                    }
                    // The Result is queued before the dialog is requested, so it is already in the
                    // list when the callback fires.
                    mPendingRequestPermissionResults.add(result);
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            reqCode);
                } else {
                    mPendingRequestPermissionResults.add(result);
                }
            }
        }
    }

    /**
     * 获取第三方定位信息
     * @param result flutter 调用 native 的回调
     */
    private void updateThirdPartLocation(final @NonNull Result result) {
        // Each request gets a tag made from the hash code of a new Object, so separate calls
        // usually get different tags.
        IKLocationManager.getInstance().requestThirdPartyLocation("thirdparty_location" + new Object().hashCode(), new IKLocationUpdateListener() {
            @Override
            public void onLocationUpdateSuccess(IKLocation ikLocation) {
                notifyLocationCallback(result, ikLocation);
            }

            @Override
            public void onLocationUpdateFailed(int i, String s) {
                // The library's numeric failure code becomes the string error code, with its
                // message as details.
                result.error(String.valueOf(i), "Get ThirdParty Location Failed!", s);
            }
        });
    }

    /**
     * 请求系统定位信息
     * @param result flutter 回调 native 的 Result 对象
     */
    private void updateSystemLocation(final @NonNull Result result) {
        // Same flow as the third-party request, using the system locator and a "system_location"
        // tag prefix.
        IKLocationManager.getInstance().requestSystemLocation("system_location" + new Object().hashCode(), new IKLocationUpdateListener() {
            @Override
            public void onLocationUpdateSuccess(IKLocation ikLocation) {
                notifyLocationCallback(result, ikLocation);
            }

            @Override
            public void onLocationUpdateFailed(int i, String s) {
                result.error(String.valueOf(i), "Get System Location Failed!", s);
            }
        });
    }

    private void notifyLocationCallback(final @NonNull Result result, @Nullable IKLocation location) {
        // A null location becomes an error with code "-1". This covers both a failed cached lookup
        // and a null success value.
        if (location == null) {
            result.error(String.valueOf(-1), "Location result is null!", "Get Location failed.Permission denied or other error!");
            return;
        } else {
            Map<String, Object> ikLocation = new HashMap<>();
            ikLocation.put("longitude", location.longitude);
            ikLocation.put("latitude", location.latitude);
            ikLocation.put("city", location.city);
            // countryCode is filled from the originCountry field, not from country.
            ikLocation.put("countryCode", location.originCountry);
            ikLocation.put("country", location.country);
            ikLocation.put("province", location.province);
            ikLocation.put("district", location.district);
            ikLocation.put("citycode", location.cityCode);
            ikLocation.put("adcode", location.adCode);
            ikLocation.put("street", location.street);
            ikLocation.put("locationSource", location.locationSource);
            result.success(ikLocation);
        }
    }

    private void isLocationServiceEnable(@NonNull Result result) {
        if (mAppContext == null) {
            result.error("", "android context = null", "");
            return;
        }
        result.success(IKLocationManager.getInstance().isLocationServiceEnable(mAppContext));
    }

    private void requestLocationService() {
        IKLocationManager.getInstance().requestLocationService();
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        final Activity activity = binding.getActivity();
        // A fresh weak reference on every attach, including re-attach after a configuration
        // change.
        mCurrentActivityRef = new WeakReference<>(activity);
        mActivityBinding = binding;
        // An existing listener is added to the new binding, so queued permission Results can still
        // be answered after the Activity is recreated.
        if (mRequestPermissionListener != null) {
            binding.addRequestPermissionsResultListener(mRequestPermissionListener);
        }
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach: the listener leaves the old binding
        // and is added again in onReattachedToActivityForConfigChanges.
        onDetachedFromActivity();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
        if (mActivityBinding != null && mRequestPermissionListener != null) {
            mActivityBinding.removeRequestPermissionsResultListener(mRequestPermissionListener);
        }
        // With the reference gone, permission requests reply false until the next attach.
        mCurrentActivityRef = null;
        mActivityBinding = null;
    }
}
