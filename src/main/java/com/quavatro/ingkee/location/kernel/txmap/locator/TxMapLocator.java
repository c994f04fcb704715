/*
 * Wraps the Tencent location SDK as a Locator that serves one-shot location requests, each keyed
 * by a business name. Callers register a listener through updateLocation: the first caller starts
 * a single SDK request, and later callers only add their listener while isBusy is set. A result, a
 * launch error or a main-looper timeout each clears isBusy and notifies and removes every waiting
 * listener through the notifyAll methods. init must run before any request, because it sets the
 * API key and gets the manager. Successful results are kept as the last known location and handed
 * out only as deep copies.
 */
package com.quavatro.ingkee.location.kernel.txmap.locator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavatro.ingkee.location.config.IKLocationConfig;
import com.quavatro.ingkee.location.kernel.Locator;
import com.quavatro.ingkee.location.kernel.txmap.model.IKTxMapLocation;
import com.quavatro.ingkee.location.listener.IKLocationUpdateListener;
import com.quavatro.ingkee.location.log.LocationLogDelegate;
import com.quavatro.ingkee.location.model.IKLocation;
import com.quavatro.ingkee.logger.IKLog;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationManagerOptions;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 腾讯定位
 */

public class TxMapLocator implements Locator {

    private static final String NAME = "txmap";
    private static final String TAG = "TxMapLocator";
    /**
     * Set from a successful start until a result, launch error or timeout arrives. It is volatile
     * because updateLocation reads it without holding the lock.
     */
    private volatile boolean isBusy = false;
    /**
     * Returned as a copy by getLastKnownLocation until the first successful fix.
     */
    private final IKLocation mDefaultLocation = new IKLocation();
    /**
     * Listeners waiting for the request in flight, one per biz. A second call with the same biz
     * replaces the earlier listener, which is then never notified.
     */
    private final ConcurrentHashMap<String, IKLocationUpdateListener> mSingleLocateListeners = new ConcurrentHashMap<>();
    private Context mApplicationContext;
    private IKLocationConfig mGlobalConfig;
    private LocationLogDelegate mLogDelegate;
    private IKTxMapLocation mLastKnownLocation;

    private TencentLocationManager mTxLocationManager;
    /**
     * Uses the same main looper as the SDK callbacks, so the timeout and the result run on one
     * thread and cannot interleave.
     */
    private final Handler mTimeoutHandler = new Handler(Looper.getMainLooper());

    @Override
    public void init(Context context, IKLocationConfig configuration) {
        Context applicationContext = context.getApplicationContext();
        // Falls back to the given context when getApplicationContext returns null.
        mApplicationContext = applicationContext != null ? applicationContext : context;
        // A null configuration is replaced by defaults, so the getters below can read fields
        // without null checks.
        mGlobalConfig = configuration != null ? configuration : new IKLocationConfig();
        // 如果传了key, 则总是会覆盖原有key, 设置成腾讯定位
        if (configuration != null && !TextUtils.isEmpty(configuration.apiKey)) {
            // The key is static, so setting it here affects every TencentLocationManager user in
            // the process.
            TencentLocationManagerOptions.setKey(configuration.apiKey);
            log("已初始化腾讯定位, 若apiKey错误, 可能会出现发起定位后监听器无回调的问题");
        } else {
            // 查看原来是否有设置过, 因为它是静态变量, 可能之前别的地方设置过就不需要再设置了
            String key = TencentLocationManagerOptions.getKey();
            if (TextUtils.isEmpty(key)) {
                // 如果还是没有设置, 可能会在使用中出现无回调的问题, 故先提前打日志说明情况
                log("未在初始化配置中找到腾讯定位apiKey, 若此时也没有在Meta-Data中配置, 可能会出现发起定位后监听器无回调的问题");
            } else {
                log("腾讯定位复用TencentLocationManagerOptions中已设置的apiKey");
            }
        }
        mTxLocationManager = TencentLocationManager.getInstance(mApplicationContext);
    }

    @Override
    public boolean isInit() {
        boolean isInit = mApplicationContext != null && mTxLocationManager != null;
        return isInit;
    }

    private boolean isBusy() {
        return this.isBusy;
    }


    @Override
    public void updateLocation(String biz, IKLocationUpdateListener locationUpdateListener) {
        if (!isInit()) {
            // Fails at once with code 9, and the listener is not registered.
            locationUpdateListener.onLocationUpdateFailed(9, "TxMapLocator must init first!!");
            return;
        }
        if (mSingleLocateListeners.get(biz) != null) {
            log(String.format("[biz=%s] origin listener will be replace, because those are same biz name", biz));
        }
        // 提前注册listener
        mSingleLocateListeners.put(biz, locationUpdateListener);
        if (isBusy()) {
            // 如果请求已经发起, 则等待回调即可
            log(String.format("[biz=%s] TxMapLocator is busy ... ... just wait for callback.", biz));
            return;
        }
        // start2locate checks busy again under the lock, because two callers can both pass the
        // unsynchronized check above.
        start2locate();
    }

    private synchronized void start2locate() {
        if (!isInit()) {
            // 不允许还未init就启动定位, 因为init可以全局限定一些参数
            log("TxMapLocator isn't init, can't start to locate.");
            return;
        }
        if (isBusy()) {
            // 已在定位中, 等待回调即可
            log("TxMapLocator is busy ... ... just wait for callback.");
            return;
        }
        // Set before the request starts, so callers that arrive meanwhile only register their
        // listeners.
        this.isBusy = true;
        IKLocationConfig configuration = mGlobalConfig;

        final boolean allowGps = isAllowGps(configuration);
        final int requestLevel = getLocateMode(configuration);
        final long timeout = getTimeoutLimit(configuration);

        TencentLocationRequest request = TencentLocationRequest.create();
        // The interval reuses the timeout value. For example, an httpTimeOut of 300 gives 1000 ms.
        request.setInterval(timeout);
        request.setRequestLevel(requestLevel);
        request.setAllowGPS(allowGps);

        final TencentLocationManager txLocationManager = mTxLocationManager;

        final TencentLocationListener listener = new TencentLocationListener() {
            @Override
            public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
                // Cancels the pending timeout so that a result arriving in time is not followed by
                // a -600 failure. Removing the updates makes the request one-shot.
                mTimeoutHandler.removeCallbacksAndMessages(null);
                isBusy = false;
                txLocationManager.removeUpdates(this);
                log("tencent end locating");
                if (tencentLocation == null) {
                    notifyAllFailedAndClean(500, "腾讯定位返回结果为空");
                    return;
                }
                if (error != 0) { // error != 0代表失败
                    notifyAllFailedAndClean(error, reason);
                    return;
                }
                IKTxMapLocation ikLocation = IKTxMapLocation.fromTencentLocation(mApplicationContext, tencentLocation);
                ikLocation.locationSource = getName();
                // Listeners get a deep copy, so changes they make do not reach the
                // mLastKnownLocation stored on the next line.
                notifyAllSuccessAndClean(IKTxMapLocation.deepCopy(ikLocation));
                mLastKnownLocation = ikLocation;
            }

            @Override
            public void onStatusUpdate(String name, int status, String desc) {
                log(String.format("observed status: name = %s, status = %s, desc = %s", name, status, desc));
            }
        };
        log("txmap start to update location");
        // 开始发起定位, 默认将listener设置到了MainLooper, 自己需处理线程切换
        int code = txLocationManager.requestLocationUpdates(request, listener,Looper.getMainLooper());
        // A non-zero code means no callback will come, so the listeners fail now and no timeout is
        // posted.
        if (code != 0) { // 发起失败, 不会有回调
            isBusy = false;
            notifyAllFailedAndClean(code, "腾讯定位发起失败");
            return;
        }
        // If no callback arrives within the timeout, the SDK listener is removed and every waiting
        // listener fails with -600.
        mTimeoutHandler.postDelayed(() -> {
            isBusy = false;
            txLocationManager.removeUpdates(listener);
            notifyAllFailedAndClean(-600, "location timeout");
        }, timeout);
    }

    /**
     * 定位失败
     */
    private void notifyAllFailedAndClean(int errorCode, String msg) {
        // Iterates over a snapshot of the keys, so removing entries during the loop is safe. A
        // listener added after the snapshot stays registered for a later request.
        List<String> waitList = new ArrayList<>(mSingleLocateListeners.keySet());
        for (String biz : waitList) {
            if (biz == null) {
                continue;
            }
            // remove returns null if cancelUpdateLocation took the entry first, so each listener
            // is notified at most once.
            IKLocationUpdateListener listener = mSingleLocateListeners.remove(biz);
            if (listener != null) {
                listener.onLocationUpdateFailed(errorCode, msg);
            }
        }
    }

    /**
     * 成功拿到地址
     */
    private void notifyAllSuccessAndClean(IKLocation ikLocation) {
        List<String> waitList = new ArrayList<>(mSingleLocateListeners.keySet());
        for (String biz : waitList) {
            if (biz == null) {
                continue;
            }
            IKLocationUpdateListener listener = mSingleLocateListeners.remove(biz);
            if (listener != null) {
                listener.onLocationUpdateSuccess(ikLocation);
            }
        }
    }

    @Override
    public void cancelUpdateLocation(String biz) {
        // Only stops delivery to this biz. The SDK request keeps running for the other listeners.
        this.mSingleLocateListeners.remove(biz);
    }

    @Override
    public IKTxMapLocation getLastKnownLocation() {
        IKLocation lastKnownLocation = mLastKnownLocation;
        IKLocation model = lastKnownLocation == null ? mDefaultLocation : lastKnownLocation;
        // Callers always get a copy, either of the last fix or of the empty default.
        IKTxMapLocation location = IKTxMapLocation.deepCopy(model);
        return location;
    }

    @Override
    public void setLogDelegate(LocationLogDelegate delegate) {
        this.mLogDelegate = delegate;
    }

    private void log(String msg) {
        // Read once into a local, so a concurrent setLogDelegate cannot null it between the check
        // and the call.
        LocationLogDelegate delegate = mLogDelegate;
        if (delegate != null) {
            delegate.locationLog(msg);
        } else {
            IKLog.i(TAG, msg);
        }
    }

    @Override
    public String getName() {
        return NAME;
    }

    private long getTimeoutLimit(IKLocationConfig configuration) {
        long timeout = configuration.httpTimeOut;
        // Clamps the timeout to at least 1000 ms. For example, 0 becomes 1000, and 5000 stays
        // 5000.
        timeout = Math.max(timeout, 1_000L);
        return timeout;
    }

    /**
     * 需要地址信息时请求级别为4, 否则为0
     */
    private int getLocateMode(IKLocationConfig configuration) {
        int mode;
        if (configuration.needAddress) {
            mode = 4;
        } else {
            mode = 0;
        }
        return mode;
    }

    /**
     * locationMode为1时不允许使用GPS
     */
    private boolean isAllowGps(IKLocationConfig configuration) {
        boolean isAllowGps;
        if (configuration.locationMode == 1) {
            isAllowGps = false;
        } else {
            isAllowGps = true;
        }
        return isAllowGps;
    }
}
