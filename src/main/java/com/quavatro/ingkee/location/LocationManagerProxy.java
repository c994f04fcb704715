/*
 * Wraps the AMap location SDK in one process-wide object that serves two kinds of request: a
 * synchronous last-known lookup and an asynchronous single fix delivered to callbacks keyed by
 * tag. init must run first to store the application context, config and log delegate; until then
 * lookups return the default location and one-shot requests fail. A mock location, when set,
 * answers both paths before any other check, and the enable flag turns them into defaults or
 * failures. One-shot requests share one OnceLocationClientWrapper: callers arriving while a fix is
 * pending only add their listener to the map. The SDK result is posted to the main thread, sent to
 * every stored listener, cached as mLastKnownLocation, and the client is destroyed; later requests
 * reuse the cached fix while it is younger than the configured effective time.
 */
package com.quavatro.ingkee.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.quavatro.ingkee.location.config.IKLocationConfig;
import com.quavatro.ingkee.location.listener.IKLocationUpdateListener;
import com.quavatro.ingkee.location.log.LocationLogDelegate;
import com.quavatro.ingkee.location.model.IKLocation;
import com.quavatro.ingkee.location.permission.LocationPermissionUtil;

import java.util.AbstractMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 高德定位系统代理类
 */
public class LocationManagerProxy {

    /**
     * Created eagerly; getInstance returns this same object, so all callers share its state.
     */
    public static final LocationManagerProxy sInstance = new LocationManagerProxy();
    public Context mAppContext;
    public IKLocationConfig mIKLocationConfig;
    public LocationLogDelegate mLocationLogDelegate;

    /**
     * Pending one-shot callbacks keyed by caller tag; a second request with the same tag replaces
     * the earlier listener, and the whole map is emptied after every notify.
     */
    public ConcurrentHashMap<String, IKLocationUpdateListener> mOnceLocationListeners = new ConcurrentHashMap<>();

    // 用于获取最后一次定位信息
    public AMapLocationClient mAMapLastKnownLocationClient;

    /**
     * Most recent converted fix, written both by getLastKnownLocation and by the one-shot
     * callback; null until a fix is converted, and reset to null when the SDK lookup throws.
     */
    public IKLocation mLastKnownLocation;
    /**
     * Returned instead of a real fix when the proxy is disabled, not initialised, or the lookup
     * fails or yields nothing.
     */
    public IKLocation mDefaultLocation = new IKLocation();

    /**
     * Built lazily by the first one-shot request that reaches the SDK and reused for later ones.
     */
    public OnceLocationClientWrapper mOnceLocationClientWrapper;

    // 用于返回主线程
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * When non-null it wins over everything: getLastKnownLocation returns it and one-shot
     * listeners get it at once, with no SDK call.
     */
    public IKLocation mMockLocation;

    /**
     * When false, lookups return the default location and one-shot requests fail with code 503;
     * checked only after the mock.
     */
    public boolean isLocationEnable = true;

    /**
     * 一次定位的高德客户端包装
     */
    public class OnceLocationClientWrapper {

        /**
         * Non-null while a client from an earlier start still exists; endLocation always clears
         * it.
         */
        public AMapLocationClient mLocationClient; // 客户端

        public AMapLocationClientOption mLocationClientOption; // 配置

        public Context mContext; // 上下文

        /**
         * Written on the main thread by endLocation and read by requestOnceLocationUpdates on the
         * caller's thread, hence volatile.
         */
        public volatile boolean isLocating = false;// 当前是否有定位请求

        /**
         * 初始化配置
         *
         * @param context  上下文
         * @param _config  配置信息
         */
        public void initConfig(Context context, IKLocationConfig _config) {
            this.mContext = context;
            // A fresh option object per call, so settings from an earlier request do not carry
            // over.
            mLocationClientOption = new AMapLocationClientOption();
            AMapLocationClientOption.AMapLocationMode amapLocationMode = AMapLocationClientOption.AMapLocationMode
                    .Battery_Saving;
            // Maps the proxy config's integer mode: 2 selects device sensors, 3 high accuracy, and
            // any other value keeps battery saving.
            switch (mIKLocationConfig.locationMode) {
                case 2:
                    amapLocationMode = AMapLocationClientOption.AMapLocationMode.Device_Sensors;
                    break;
                case 3:
                    amapLocationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy;
                    break;
            }
            //设置定位模式
            mLocationClientOption.setLocationMode(amapLocationMode);
            //设置是否需要显示地址信息
            mLocationClientOption.setNeedAddress(mIKLocationConfig.needAddress);
            //设置是否主动扫描wifi
            mLocationClientOption.setWifiActiveScan(mIKLocationConfig.wifiActiveScan);
            //设置是否允许模拟位置
            mLocationClientOption.setMockEnable(mIKLocationConfig.mockEnable);
            // 设置仅定位一次
            mLocationClientOption.setOnceLocation(true);
            // 设置网络请求超时时间
            mLocationClientOption.setHttpTimeOut(mIKLocationConfig.httpTimeOut);
        }

        /**
         * 获取是否正在定位的标志位
         *
         * @return 是否正在定位
         */
        public boolean isLocating() {
            return this.isLocating;
        }

        /**
         * 开启定位
         * <br>
         * 若上一次请求的客户端尚未销毁，先将其销毁，再创建新的客户端发起定位
         */
        public void startLocation() {
            // Set before the client is built so a request arriving meanwhile sees one in flight
            // and only queues its listener.
            this.isLocating = true;
            // A leftover client is destroyed first so this wrapper has only one live SDK client;
            // destroy errors are logged and the reference is dropped either way.
            if (mLocationClient != null) {
                try {
                    locationLog("Last Request Location Has Not Been Destroyed!");
                    mLocationClient.onDestroy();
                } catch (Throwable err) {
                    try {
                        locationLog("Last Request Location Encountered A Problem : " + Log.getStackTraceString
                                (err));
                    } finally {
                        mLocationClient = null;
                    }
                } finally {
                    mLocationClient = null;
                }
            }
            // A new client per request; the listener below calls endLocation, which destroys it
            // after the single fix.
            mLocationClient = new AMapLocationClient(mContext);
            mLocationClient.setLocationOption(mLocationClientOption);
            mLocationClient.setLocationListener(mAmapLocationListener);
            mLocationClient.startLocation();
            locationLog("IKLocation Start Location!");
        }

        /**
         * 停止定位
         */
        public void endLocation() {
            try {
                // Destroy errors are logged, not rethrown; when no client exists the null
                // dereference is caught the same way. In every case the client is cleared and
                // isLocating reset so the next request can start.
                mLocationClient.onDestroy();
                locationLog("IKLocation End Location!");
            } catch (Throwable err) {
                try {
                    locationLog("End Location Encountered A Problem : " + Log.getStackTraceString(err));
                } finally {
                    mLocationClient = null;
                    this.isLocating = false;
                }
            } finally {
                mLocationClient = null;
                this.isLocating = false;
            }
        }

        // 高德定位回调监听
        public AMapLocationListener mAmapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(final AMapLocation aMapLocation) {
                // Posting to the main looper makes the listener callbacks and the clean-up below
                // run on the main thread, whatever thread the SDK calls back on.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (aMapLocation != null) {
                                int errCode = aMapLocation.getErrorCode();
                                // Error code 0 is success: the converted fix goes to every
                                // listener; any other code passes the SDK's own code and message
                                // to the failure callbacks.
                                if (errCode == 0) {
                                    IKLocation ikLocation = aMapLocation2IKLocation(aMapLocation);
                                    notifyAllOnceListenersSuccess(ikLocation);
                                } else {
                                    String errInfo = aMapLocation.getErrorInfo();
                                    notifyAllOnceListenersFailed(errCode, errInfo);
                                }
                            } else {
                                // A null result is reported with code 500 and a fixed message.
                                notifyAllOnceListenersFailed(500,
                                        "\u9ad8\u5fb7\u5b9a\u4f4d\u8fd4\u56de\u5bf9\u8c61\u4e3a\u7a7a");
                            }
                        } finally {
                            // Runs even if a listener throws: caches the converted result (null
                            // when the SDK gave null) and destroys the client so isLocating drops
                            // back to false.
                            mLastKnownLocation = aMapLocation2IKLocation(aMapLocation);
                            endLocation();
                        }
                    }
                });
            }
        };
    }


    public static LocationManagerProxy getInstance() {
        return sInstance;
    }

    /**
     * 初始化
     * <br>
     * 通常在程序启动的时候使用这个方法
     *
     * @param context       上下文
     * @param ikLocationConfig 配置
     */
    public void init(Context context, IKLocationConfig ikLocationConfig, LocationLogDelegate locationLogDelegate) {
        // Only the context is required; a null config or log delegate is accepted.
        if (context == null) {
            throw new IllegalStateException("context can not be null.");
        }
        // Application级别的Context
        this.mAppContext = context.getApplicationContext();
        this.mIKLocationConfig = ikLocationConfig;
        // A null config falls back to a default IKLocationConfig, so after any init call the
        // not-initialised checks elsewhere pass.
        if (this.mIKLocationConfig == null) {
            this.mIKLocationConfig = new IKLocationConfig();
        }
        // The API key is set on the SDK only when the config supplies a non-empty one.
        if (!TextUtils.isEmpty(this.mIKLocationConfig.apiKey)) {
            AMapLocationClient.setApiKey(this.mIKLocationConfig.apiKey);
        }

        // May be null; locationLog then drops every message.
        this.mLocationLogDelegate = locationLogDelegate;
    }

    /**
     * 获取最后一次定位信息
     *
     * @return 定位信息，无法获取时返回默认定位信息
     */
    public synchronized IKLocation getLastKnownLocation() {
        // Checks run in order mock, enable flag, init, permission; only when all pass is the SDK
        // queried.
        if (mMockLocation != null) {
            return mMockLocation;
        }
        // 用户禁用定位
        if (!isLocationEnable) {
            locationLog("user denied!");
            return mDefaultLocation;
        }

        if (mAppContext == null || mIKLocationConfig == null) {
            locationLog("IKLocation has not been init!");
            return mDefaultLocation;
        }
        // Without the permission checked here no SDK call is made; the cached fix is returned, or
        // the default when none is cached.
        if (!LocationPermissionUtil.hasWritePermission(mAppContext)) {
            return mLastKnownLocation != null ? mLastKnownLocation : mDefaultLocation;
        }
        // Built on demand and always destroyed in the finally below, so each lookup uses a fresh
        // client.
        if (mAMapLastKnownLocationClient == null) {
            mAMapLastKnownLocationClient = new AMapLocationClient(mAppContext);
        }
        try {
            AMapLocation aMapLocation = mAMapLastKnownLocationClient.getLastKnownLocation();
            locationLog("IKLocation Start GetLastKnownLocation!");
            // The conversion yields null when the SDK has no last fix; the default is then
            // returned while the cache is overwritten with null.
            mLastKnownLocation = aMapLocation2IKLocation(aMapLocation);
            return mLastKnownLocation == null ? mDefaultLocation : mLastKnownLocation;
        } catch (Throwable err) {
            // Any SDK error clears the cache as well as returning the default.
            mLastKnownLocation = null;
            return mDefaultLocation;
        } finally {
            // Runs after the return value is computed; destroy errors are logged and the field is
            // reset to null in every case.
            if (mAMapLastKnownLocationClient != null) {
                try {
                    mAMapLastKnownLocationClient.onDestroy();
                    locationLog("IKLocation End GetLastKnownLocation!");

                } catch (Throwable err) {
                    try {
                        locationLog("GetLastKnownLocation Encountered A Problem : " + Log
                                .getStackTraceString(err));
                    } finally {
                        mAMapLastKnownLocationClient = null;
                    }
                } finally {
                    mAMapLastKnownLocationClient = null;
                }
            }
        }
    }

    /**
     * 请求一次定位信息
     *
     * @param listener 可空 定位回调
     */
    public synchronized void requestOnceLocationUpdates(String tag, IKLocationUpdateListener listener) {
        locationLog(tag + " requestOnceLocationUpdates");

        // The mock and disabled checks answer immediately without storing the listener; with a
        // null listener they just return.
        if (mMockLocation != null) {
            if (listener != null) {
                listener.onLocationUpdateSuccess(mMockLocation);
            }
            return;
        }

        if (!isLocationEnable) {
            if (listener != null) {
                listener.onLocationUpdateFailed(503, "user denied!");
            }
            return;
        }

        // Code 502 before init, so no listener is stored and no SDK call is made.
        if (mAppContext == null || mIKLocationConfig == null) {
            locationLog("IKLocation has not been init!");
            if (listener != null) {
                listener.onLocationUpdateFailed(502, "IKLocation has not been init!");
            }
            return;
        }
        // 判断上一次定位信息是否合法
        if (isValidLocation(mLastKnownLocation)) {
            long validInterval = System.currentTimeMillis() - mLastKnownLocation.locationTime;
            if (listener != null && validInterval < mIKLocationConfig.effectiveTime) {
                // 若合法则直接返回上次定位信息
                listener.onLocationUpdateSuccess(mLastKnownLocation);
                return;
            }
        }
        // 将监听器缓存
        if (listener != null) {
            // Stored before the in-flight check, so a caller arriving during a pending fix
            // receives the same result.
            mOnceLocationListeners.put(tag, listener);
        }

        // 若当前正在定位， 直接返回
        if (mOnceLocationClientWrapper != null && mOnceLocationClientWrapper.isLocating()) {
            return;
        }

        try {
            if (mOnceLocationClientWrapper == null) {
                mOnceLocationClientWrapper = new OnceLocationClientWrapper();
            }
            // Options are rebuilt from the config on every start.
            mOnceLocationClientWrapper.initConfig(mAppContext, mIKLocationConfig);
            mOnceLocationClientWrapper.startLocation();
        } catch (Throwable err) {
            if (mOnceLocationClientWrapper != null) {
                mOnceLocationClientWrapper.endLocation();
            }
            notifyAllOnceListenersFailed(501, "\u9ad8\u5fb7\u5b9a\u4f4dSDK\u63a5\u53e3\u5f02\u5e38");
        }
    }

    /**
     * 取消一次定位的回调
     */
    public void cancelOnceLocationUpdates(String tag) {
        // Removal works only after init; an unknown tag is a no-op. Removing before the fix
        // arrives means that caller is skipped when listeners are notified.
        if (mAppContext != null && mIKLocationConfig != null) {
            mOnceLocationListeners.remove(tag);
        } else {
            locationLog("IKLocation has not been init!");
        }
    }

    /**
     * 将高德定位返回的定位信息实例转为自定义的定位信息
     *
     * @param aMapLocation 高德定位信息实例
     * @return IKLocation
     */
    private IKLocation aMapLocation2IKLocation(AMapLocation aMapLocation) {
        // Null in gives null out; callers treat null as no fix.
        if (aMapLocation == null) {
            return null;
        }
        IKLocation ikLocation = new IKLocation();
        ikLocation.locationTime = aMapLocation.getTime();
        // country becomes "<device locale country>,<province>,<city>" only when both province and
        // city are non-empty, else empty. Example: locale "CN", province "P", city "C" gives
        // "CN,P,C".
        boolean hasGeoInfo = !TextUtils.isEmpty(aMapLocation.getProvince()) && !TextUtils.isEmpty(aMapLocation
                .getCity());
        // String.valueOf on a double gives text such as "0.0", which isValidLocation and
        // isLocationServiceAvailable compare against.
        ikLocation.latitude = String.valueOf(aMapLocation.getLatitude());
        ikLocation.longitude = String.valueOf(aMapLocation.getLongitude());
        ikLocation.country = hasGeoInfo ? mAppContext.getResources().getConfiguration().locale.getCountry() +
                "," + aMapLocation.getProvince() + "," + aMapLocation.getCity() : "";
        // null2Empty keeps every address field non-null for consumers.
        ikLocation.province = null2Empty(aMapLocation.getProvince());
        ikLocation.city = null2Empty(aMapLocation.getCity());
        ikLocation.cityCode = null2Empty(aMapLocation.getCityCode());
        ikLocation.adCode = null2Empty(aMapLocation.getAdCode());
        ikLocation.originCountry = null2Empty(aMapLocation.getCountry());
        ikLocation.district = null2Empty(aMapLocation.getDistrict());
        return ikLocation;
    }

    /**
     * 校验经纬度信息是否满足规范
     * <br>
     * 只是简单的校验了一下
     * @param location 定位信息，可空
     * @return true=合法
     */
    private boolean isValidLocation(IKLocation location) {
        // Rejects null, the "200"/"200" pair and the "0.0"/"0.0" pair; matches are exact text, so
        // one coordinate alone at those values still passes.
        if (location == null) {
            return false;
        }
        if (location.longitude.equals("200") && location.latitude.equals("200")) {
            return false;
        }
        if (location.longitude.equals("0.0") && location.latitude.equals("0.0")) {
            return false;
        }
        return true;
    }


    /**
     * 通知所有回调成功
     *
     * @param ikLocation 自定义定位数据
     */
    private synchronized void notifyAllOnceListenersSuccess(IKLocation ikLocation) {
        // Each listener is looked up again by tag because cancelOnceLocationUpdates may remove
        // entries concurrently, hence the null check; the map is cleared afterwards so each
        // listener fires once.
        for (String tag : ((AbstractMap<String, IKLocationUpdateListener>) mOnceLocationListeners).keySet()) {
            IKLocationUpdateListener listener = mOnceLocationListeners.get(tag);
            if (listener != null) {
                listener.onLocationUpdateSuccess(ikLocation);
                locationLog("notify " + tag + " location success");
            }
        }
        // 清空缓存
        mOnceLocationListeners.clear();
    }

    /**
     * 通知所有回调失败
     *
     * @param errCode    错误代码
     * @param erroMsg    错误信息
     */
    private synchronized void notifyAllOnceListenersFailed(int errCode, String erroMsg) {
        // Same pass as the success case, giving every stored listener the code and message, then
        // clearing the map.
        for (String tag : ((AbstractMap<String, IKLocationUpdateListener>) mOnceLocationListeners).keySet()) {
            IKLocationUpdateListener listener = mOnceLocationListeners.get(tag);
            if (listener != null) {
                listener.onLocationUpdateFailed(errCode, erroMsg);
                locationLog("notify " + tag + " location failed");
            }
        }
        // 清空缓存
        mOnceLocationListeners.clear();
    }

    // 空串替换null值
    private String null2Empty(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }


    /**
     * 判断是否有定位地理信息权限
     */
    public boolean hasLooseLocationPermission() {
        // Reports false before init instead of touching a null context.
        if (mAppContext == null) {
            locationLog("IKLocation has not been init!");
            return false;
        }
        return LocationPermissionUtil.hasLooseLocationPermission(mAppContext);
    }

    /**
     * 判断是否有定位地理坐标权限
     */
    public boolean hasStrictLocationPermission() {
        // Reports false before init instead of touching a null context.
        if (mAppContext == null) {
            locationLog("IKLocation has not been init!");
            return false;
        }
        return LocationPermissionUtil.hasStrictLocationPermission(mAppContext);
    }

    /**
     * 判断是否有定位服务
     */
    public boolean isLocServiceEnable(Context context) {
        // Uses the caller's context, so it works without init. True when either the GPS or network
        // provider is enabled; a missing LocationManager counts as off.
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return false;
        }
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * 请求定位权限，未授予时跳转到权限设置页
     */
    public void requestLocationPermission(boolean strictLocationPermission) {
        if (mAppContext == null) {
            locationLog("IKLocation has not been init!");
            return;
        }
        // && binds tighter than ||, so this reads (strict and no strict permission) or (not strict
        // and no loose permission); the settings page opens only when the requested level is
        // missing.
        if (strictLocationPermission && !hasStrictLocationPermission() || !strictLocationPermission &&
                !hasLooseLocationPermission()) {
            try {
                LocationPermissionUtil.gotoPermission(mAppContext);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 请求开启定位服务
     */
    public void requestLocationService() {
        if (mAppContext == null) {
            locationLog("IKLocation has not been init!");
            return;
        }

        if (!isLocServiceEnable(mAppContext)) {
            try {
                // Opens the system location source settings when no provider is enabled;
                // FLAG_ACTIVITY_NEW_TASK is needed because an application context, not an
                // Activity, starts it.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mAppContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Affects only later requests; an SDK request already started still runs and notifies its
     * listeners.
     */
    public void setLocationEnable(boolean locationEnable) {
        isLocationEnable = locationEnable;
    }

    /**
     * Pass null to clear the mock and return to real lookups.
     */
    public void mockLocation(IKLocation location) {
        mMockLocation = location;
    }

    /**
     * Messages are dropped silently when no delegate was given to init.
     */
    private void locationLog(String log) {
        if (mLocationLogDelegate != null) {
            mLocationLogDelegate.locationLog(log);
        }
    }

    public boolean isLocationServiceAvailable() {
        // Judges only the cached fix: false before any fix is cached or when both coordinates are
        // "200"; unlike isValidLocation, the "0.0" pair counts as available.
        if (mLastKnownLocation == null) {
            return false;
        }
        if(TextUtils.equals(mLastKnownLocation.latitude, "200") && TextUtils.equals(mLastKnownLocation.longitude, "200")){
            locationLog("isLocationServiceAvailable false");
            return false;
        }
        locationLog("isLocationServiceAvailable true");
        return true;
    }
}
