/*
 * A process-wide singleton that supplies locations from either the system locator or a switchable
 * third-party proxy, and keeps the last result from each. init must run first: it stores the
 * application context, config, log delegate and proxy, and isInit only checks the context.
 * requestLocation checks, in order, the enable flag, a mock location, the init state and a cached
 * location still within the configured effective time. Only after those does it ask the locator
 * for a fresh update, whose callbacks are reposted to the main thread, where the cache is written.
 */
package com.quavatro.ingkee.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.quavatro.ingkee.location.config.IKLocationConfig;
import com.quavatro.ingkee.location.kernel.Locator;
import com.quavatro.ingkee.location.kernel.system.SystemLocator;
import com.quavatro.ingkee.location.kernel.thirdparty.ThirdPartyLocatorProxy;
import com.quavatro.ingkee.location.listener.IKLocationUpdateListener;
import com.quavatro.ingkee.location.log.LocationLogDelegate;
import com.quavatro.ingkee.location.log.LocationLogUtils;
import com.quavatro.ingkee.location.model.IKLocation;
import com.quavatro.ingkee.location.permission.LocationPermissionUtil;
import com.quavatro.ingkee.location.utils.IKLocationUtils;
import com.quavatro.ingkee.location.utils.ThreadUtils;

import java.util.HashSet;
import java.util.Set;

public class IKLocationManager {
    static final String TAG = "iklocation";
    /**
     * Null until init runs, so each third-party operation checks it or checks isInit first.
     */
    private ThirdPartyLocatorProxy mThirdPartyLocator; // 第三方定位器代理
    /**
     * Created eagerly and never null; it is initialised lazily by requestLocation the first time
     * an update is needed.
     */
    private final Locator mSystemLocator = new SystemLocator(); // 系统原生定位器

    private Context mAppContext; // 应用上下文
    private IKLocationConfig mIKLocationConfig; // 定位配置信息
    /**
     * Written from the main-thread runnable after a successful update and from the getters;
     * volatile so readers on other threads see the latest value.
     */
    private volatile IKLocation mLastKnownSystemLocation; // 上次请求的系统定位信息
    private volatile IKLocation mLastKnownThirdPartyLocation; // 上次请求的第三方定位信息
    /**
     * When non-null, requests and getters return this instead of any real location, but only after
     * the enable check passes.
     */
    private IKLocation mMockLocation; // mock的位置信息
    /**
     * Returned by the getters when locating is disabled, init has not run or nothing is cached, so
     * they never return null.
     */
    private final IKLocation mDefaultLocation = new IKLocation();
    private LocationLogDelegate mLocationLogDelegate;
    /**
     * When false, requests fail with 503 and the getters return the default location; it starts as
     * true.
     */
    private volatile boolean isEnable = true; // 定位权限(是否允许获取位置信息)

    // 单例实现
    private static final IKLocationManager mInstance = new IKLocationManager();

    public static IKLocationManager getInstance() {
        return mInstance;
    }

    private IKLocationManager() {
    }

    /**
     * 初始化(重复初始化将被忽略)
     *
     * @param context      应用上下文: 如果传入的是 Activity 之类的上下文，会自动转换为 Application 上下文
     * @param config       定位配置信息
     * @param logDelegate  日志输出接口(为 null 时将使用默认实现 ， 为 {@link com.quavatro.ingkee.location.log.LocationLogDelegate.DefaultLocationLogDelegate})
     */
    public void init (Context context, IKLocationConfig config, LocationLogDelegate logDelegate) {
        // A second call returns without touching any state, even if it passes a different config
        // or delegate.
        if (isInit()) {
            LocationLogUtils.w("无需重复初始化");
            return;
        }

        if (logDelegate == null) logDelegate = new LocationLogDelegate.DefaultLocationLogDelegate();

        // 初始化第三方定位管理类
        ThirdPartyLocatorProxy locator = new ThirdPartyLocatorProxy();
        // The proxy gets the caller's context and config as given, possibly null; only the
        // manager's own field swaps in a default config below.
        locator.init(context, config);
        locator.setLogDelegate(logDelegate);

        // Falls back to the given context if getApplicationContext returns null.
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mIKLocationConfig = config == null ? new IKLocationConfig() : config;
        mLocationLogDelegate = logDelegate;
        mThirdPartyLocator = locator;

        locationLog("iklocation 完成初始化");
    }

    private boolean isInit () {
        return this.mAppContext != null;
    }

    public boolean isEnable () {
        return isEnable;
    }

    public void setEnable (boolean enable) {
        // Only later requests and getters see the new value; updates already in progress are not
        // cancelled here.
        isEnable = enable;

        locationLog(String.format("setLocationEnable: %s", enable));
    }

    /**
     * 切换第三方定位器(暂无切换去原生的功能)
     * @param locatorName 第三方定位器名称
     * @return true: 切换成功; false: 切换失败
     */
    public boolean switchThirdPartyLocator(final String locatorName) {
        // Before init there is no proxy, so switching is refused with false.
        if (mThirdPartyLocator != null) {
            return mThirdPartyLocator.switchLocatorKernel(locatorName);
        } else {
            locationLog("iklocation 尚未完成初始化, 无法切换定位内核");
            return false;
        }
    }

    /**
     * 获取当前使用的第三方定位器名称
     * @return 第三方定位器名称
     */
    public String getCurrentThirdPartyLocatorName() {
        if (mThirdPartyLocator != null) {
            return mThirdPartyLocator.getCurrentLocatorName();
        } else {
            locationLog("iklocation 尚未完成初始化, 无法获取当前定位内核名称");
            return null;
        }
    }

    /**
     * 获取所有的第三方定位器的名称
     * @return 所有的第三方定位器的名称
     */
    public Set<String> getAllThirdPartyLocatorNames() {
        if (mThirdPartyLocator != null) {
            return mThirdPartyLocator.getAllLocatorNames();
        } else {
            // Before init an empty set is returned rather than null.
            return new HashSet<>();
        }
    }

    /**
     * 请求位置信息更新(默认使用第三方定位器获取信息)
     *
     * @param biz                请求调用的业务(用以区分调用方的业务)
     * @param locationUpdateListener 位置信息更新监听器
     */
    public synchronized void requestThirdPartyLocation(String biz, IKLocationUpdateListener locationUpdateListener) {
        // synchronized only covers the start of a request; results arrive later through callbacks,
        // outside the lock.
        requestLocation(biz, locationUpdateListener, false);
    }

    /**
     * 请求位置信息更新(默认使用系统原生定位器获取信息)
     * @param biz                请求调用的业务(用以区分调用方的业务)
     * @param locationUpdateListener 位置信息更新监听器
     */
    public synchronized void requestSystemLocation(String biz, IKLocationUpdateListener locationUpdateListener) {
        requestLocation(biz, locationUpdateListener, true);
    }

    private void requestLocation(final String biz, final IKLocationUpdateListener locationUpdateListener, boolean isSystemLocator) {
        // Code 503 marks a request refused because locating is disabled.
        if (!isEnable) {
            locationLog(String.format("[biz=%s] IKLocation enable = false", biz));

            if (locationUpdateListener != null) {
                locationUpdateListener.onLocationUpdateFailed(503, "user denied!");
            }
            return;
        }

        // 优先使用 mock 的位置信息
        if (mMockLocation != null) {
            // A mock location is delivered synchronously on the caller's thread, unlike real
            // updates.
            locationLog(String.format("[biz=%s] IKLocation has mocked location", biz));

            if (locationUpdateListener != null) {
                locationUpdateListener.onLocationUpdateSuccess(mMockLocation);
            }
            return;
        }

        // Reads the fields into locals so the values checked here are the same ones passed to the
        // locator below.
        final Context appContext = mAppContext;
        final IKLocationConfig ikLocationConfig = mIKLocationConfig;
        // Code 502 marks a request made before init.
        if (appContext == null || ikLocationConfig == null) {
            locationLog(String.format("[biz=%s] IKLocation has not been init!", biz));

            if (locationUpdateListener != null) {
                locationUpdateListener.onLocationUpdateFailed(502, "IKLocation has not been init!");
            }
            return;
        }

        Locator selectedLocator = isSystemLocator ? mSystemLocator : mThirdPartyLocator;
        // 获取上次缓存的定位信息
        IKLocation lastKnownLocation = (isSystemLocator ? mLastKnownSystemLocation : mLastKnownThirdPartyLocation);
        // 若缓存的定位信息为空或者定位来源和本次请求明显不一致
        if (lastKnownLocation == null || !selectedLocator.getName().equals(lastKnownLocation.locationSource)) {
            // The location fetched here is not stored into the cache fields; only successful
            // updates and the getters write them.
            if (selectedLocator != null) lastKnownLocation = selectedLocator.getLastKnownLocation();
        }

        // 已有有效的定位信息, 并且定位时间在有效范围内
        if (IKLocationUtils.isValidLocation(lastKnownLocation) &&  IKLocationUtils.isTimeEfficientLocation(lastKnownLocation, mIKLocationConfig.effectiveTime)) {
            locationLog(String.format("[biz=%s] has last effective known location", biz));

            if (locationUpdateListener != null) {
                locationUpdateListener.onLocationUpdateSuccess(lastKnownLocation);

                locationLog(String.format("[biz=%s] notified last effective known location", biz));
            }
        } else {
            locationLog(String.format("[biz=%s] updateLocation", biz));

            if (selectedLocator != null) {
                // Initialises the locator lazily on first use, with the application context and
                // the config saved by init.
                if (!selectedLocator.isInit()) selectedLocator.init(appContext, ikLocationConfig);

                final Locator currentLocator = selectedLocator;
                selectedLocator.updateLocation(biz, new IKLocationUpdateListener() {
                    @Override
                    public void onLocationUpdateSuccess(final IKLocation locationInfo) {
                        locationLog(String.format("[biz=%s] update location success", biz));

                        // The listener is notified first and the cache is written afterwards, both
                        // on the main thread. The cache is chosen by the locator's name, so only a
                        // locator named "system" fills the system cache and any other name fills
                        // the third-party cache.
                        ThreadUtils.runOnMainThread(() -> {
                            if (locationUpdateListener != null) locationUpdateListener.onLocationUpdateSuccess(locationInfo);

                            if ("system".equals(currentLocator.getName())) {
                                mLastKnownSystemLocation = locationInfo;
                            } else {
                                mLastKnownThirdPartyLocation = locationInfo;
                            }
                        });
                    }

                    @Override
                    public void onLocationUpdateFailed(final int failedCode, final String errorMsg) {
                        locationLog(String.format("[biz=%s] location update failed, errorCode = %s, errorMsg = %s",
                                biz, failedCode, errorMsg));

                        // Failures are only passed on to the listener; they leave both caches
                        // unchanged.
                        ThreadUtils.runOnMainThread(() -> {
                            if (locationUpdateListener != null) locationUpdateListener.onLocationUpdateFailed(failedCode, errorMsg);
                        });
                    }
                });
            } else {
                // A missing locator is reported with the same 502 code as a request made before
                // init.
                String errorMsg = "未找到定位器, 无法更新位置信息, useSystem = " + isSystemLocator;
                locationLog(errorMsg);

                if (locationUpdateListener != null) {
                    locationUpdateListener.onLocationUpdateFailed(502, errorMsg);
                }
            }
        }
    }

    /**
     * 取消第三方定位定位请求
     * @param biz 业务信息(用以区分调用方的业务)
     */
    public void cancelThirdPartyLocationRequest(String biz) {
        // Cancelling before init only logs, because the proxy does not exist yet.
        if (!isInit()) {
            locationLog("IKLocation has not been init!");
            return;
        }

        if (mThirdPartyLocator != null) mThirdPartyLocator.cancelUpdateLocation(biz);
    }

    /**
     * 取消系统定位定位请求
     * @param biz 业务信息(用以区分调用方的业务)
     */
    public void cancelSystemLocationRequest(String biz) {
        if (!isInit()) {
            locationLog("IKLocation has not been init!");
            return;
        }

        mSystemLocator.cancelUpdateLocation(biz);
    }

    /**
     * 获得上次缓存的第三方定位信息
     *
     * @return {@link IKLocation} 定位信息
     */
    public synchronized IKLocation getLastKnownThirdPartyLocation() {
        // Checks run in the same order as requestLocation: the enable flag, then the mock
        // location, then the init state.
        if (!isEnable) {
            locationLog("user denied!");
            return mDefaultLocation;
        }

        // 优先使用 mock 的位置信息
        if (mMockLocation != null) return mMockLocation;

        if (!isInit()) {
            locationLog("IKLocation has not been init!");
            return mDefaultLocation;
        }

        // Fills the cache from the proxy only when it is empty. No effective-time check is made
        // here, so an old cached value keeps being returned.
        if (mLastKnownThirdPartyLocation == null) {
            mLastKnownThirdPartyLocation = mThirdPartyLocator.getLastKnownLocation();
        }
        return mLastKnownThirdPartyLocation == null ? mDefaultLocation : mLastKnownThirdPartyLocation;
    }

    /**
     * 获得上次缓存的系统定位信息
     *
     * @return {@link IKLocation} 定位信息
     */
    public synchronized IKLocation getLastKnownSystemLocation() {
        if (!isEnable) {
            locationLog("user denied!");
            return mDefaultLocation;
        }

        // 优先使用 mock 的位置信息
        if (mMockLocation != null) return mMockLocation;

        if (!isInit()) {
            locationLog("IKLocation has not been init!");
            return mDefaultLocation;
        }

        // Same caching as the third-party getter, using the system locator's last known location.
        if (mLastKnownSystemLocation == null) {
            mLastKnownSystemLocation = mSystemLocator.getLastKnownLocation();
        }
        return mLastKnownSystemLocation == null ? mDefaultLocation : mLastKnownSystemLocation;
    }

    /**
     * 当前定位服务开启状态
     * @param context 应用上下文
     * @return true-开启, false-关闭
     */
    public boolean isLocationServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return false;
        boolean gpsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkLocationEnable = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Location services count as on if either the GPS or the network provider is enabled; a
        // missing LocationManager counts as off.
        return gpsEnable || networkLocationEnable;
    }

    /**
     * 开启系统定位服务
     * <p>实现原理: 跳转到系统定位管理页面, 需要用户手动开启定位功能</p>
     */
    public void requestLocationService() {
        final Context appContext = mAppContext;
        if (appContext == null) {
            locationLog("IKLocation has not been init!");
            return;
        }

        // Only opens the settings screen when both providers are off; FLAG_ACTIVITY_NEW_TASK is
        // needed because the activity is started from an application context, not an Activity.
        if (!isLocationServiceEnable(appContext)) {
            try {
                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                locationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mAppContext.startActivity(locationIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 申请定位权限
     *
     * @param hasPrecise 是否需要精确授权, 不需要则只需粗略授权即可
     */
    public void requestLocationPermission(boolean hasPrecise) {
        if (mAppContext == null) {
            locationLog("IKLocation has not been init!");
            return;
        }

        // 缺少所需的定位权限时, 跳转去获取权限
        if (hasPrecise && !hasStrictLocationPermission() || !hasPrecise && !hasLooseLocationPermission()) {
            try {
                LocationPermissionUtil.gotoPermission(mAppContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 判断是否有精确定位权限
     * @return true-有, false-没有
     */
    public boolean hasStrictLocationPermission() {
        // Returns false before init, because there is no context to check the permission against.
        if (mAppContext == null) {
            locationLog("IKLocation has not been init!");
            return false;
        }

        return LocationPermissionUtil.hasStrictLocationPermission(mAppContext);
    }

    /**
     * 判断是否有模糊定位权限
     * @return true-有, false-没有
     */
    public boolean hasLooseLocationPermission() {
        if (mAppContext == null) {
            locationLog("IKLocation has not been init!");
            return false;
        }

        return LocationPermissionUtil.hasLooseLocationPermission(mAppContext);
    }

    /**
     * 设置 mock 的定位信息
     * @param mockLocation mock 的定位信息
     */
    public void mockLocation(IKLocation mockLocation) {
        // Passing null clears the mock, and requests and getters go back to real locations.
        mMockLocation = mockLocation;

        locationLog("set mock location = " + mockLocation);
    }

    /**
     * 打印日志
     * @param content 日志内容
     */
    void locationLog(String content) {
        // Before init no delegate is set, so messages go to LocationLogUtils.i.
        if (mLocationLogDelegate != null) {
            mLocationLogDelegate.locationLog(content);
        } else {
            LocationLogUtils.i(content);
        }
    }
}
