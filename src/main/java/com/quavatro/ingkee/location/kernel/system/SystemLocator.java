/*
 * Gets a single location fix from Android's LocationManager network provider and hands it to every
 * caller waiting at that moment. Callers are kept in a map keyed by bizName. The first call while
 * idle sets a busy flag and asks for one update on a handler, and also posts a timeout on that
 * handler. Calls that arrive while the flag is set only join the map. Success, timeout or any
 * failure drains the whole map on the main thread, and success also stores the last location. init
 * must run before updateLocation.
 */
package com.quavatro.ingkee.location.kernel.system;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.location.config.IKLocationConfig;
import com.quavatro.ingkee.location.kernel.Locator;
import com.quavatro.ingkee.location.listener.IKLocationUpdateListener;
import com.quavatro.ingkee.location.log.LocationLogDelegate;
import com.quavatro.ingkee.location.log.LocationLogUtils;
import com.quavatro.ingkee.location.model.IKLocation;
import com.quavatro.ingkee.location.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 系统定位器
 */
public class SystemLocator implements Locator {

    /**
     * Prefix for every log line written by log().
     */
    private static final String TAG = "SystemLocator";

    /**
     * Stamped on each produced location as its source and returned by getName.
     */
    public static final String NAME = "system";
    /**
     * 系统定位的最低超时毫秒数={@value #MIN_TIMEOUT_MILL}，
     * 配置的超时小于此值时以此值为准。
     */
    private static final long MIN_TIMEOUT_MILL = 3 * 1000L;

    /**
     * Written on a sub thread after a successful fix and read from any thread by
     * getLastKnownLocation, hence volatile; it stays null until the first success.
     */
    private volatile IKLocation mLastLocation;

    private LocationLogDelegate mLogDelegate;

    private Context mContext;

    private IKLocationConfig mConfig;

    private Handler mCallbackHandler;

    /**
     * One listener per bizName, so a later call with the same name replaces the earlier listener;
     * entries leave the map when notified or cancelled.
     */
    private final ConcurrentHashMap<String, IKLocationUpdateListener> mPendingListeners = new ConcurrentHashMap<>();

    /**
     * Set from the start of a system request until its fix, timeout or failure, and cleared on
     * each of those paths; while set, new callers only wait in the map.
     */
    private boolean isBusy;

    @Override
    public boolean isInit() {
        return mContext != null && mConfig != null;
    }

    @Override
    public void init(Context context, IKLocationConfig config) {
        // A second init is ignored, so the first context and config stay in effect.
        if (isInit()) {
            return;
        }
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mConfig = config != null ? config : new IKLocationConfig();
        // Location callbacks and the timeout run on this looper, or on the main looper if the
        // background thread has none.
        Looper callbackLooper = ThreadPools.LIGHT_WORK_BG_THREAD.get().getLooper();
        if (callbackLooper == null) {
            callbackLooper = Looper.getMainLooper();
        }
        mCallbackHandler = new Handler(callbackLooper);
        log("\u5df2\u521d\u59cb\u5316");
    }

    @Override
    public void updateLocation(String bizName, IKLocationUpdateListener listener) {
        // Fields are read once into locals, so a single snapshot is both checked and used.
        Context context = mContext;
        IKLocationConfig config = mConfig;
        Handler callbackHandler = mCallbackHandler;
        // The listener is called directly here rather than through the map, so it must be
        // non-null.
        if (context == null || config == null || callbackHandler == null) {
            listener.onLocationUpdateFailed(
                    9,
                    String.format("%s must init first!", TAG)
            );
            return;
        }

        // Only logged; the put below overwrites the older listener, which will never be called.
        if (mPendingListeners.get(bizName) != null) {
            log(String.format("[biz=%s] origin listener will be replace, because those are same biz name", bizName));
        }
        // The listener joins the request already in flight and is notified by that request's
        // outcome.
        if (isBusy) {
            mPendingListeners.put(bizName, listener);
            log(String.format("[biz=%s] %s is busy ... ... just wait for callback.", bizName, TAG));
            return;
        }
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            listener.onLocationUpdateFailed(
                    10,
                    String.format("%s can't get system locator!", TAG)
            );
            return;
        }
        // Registered before the request starts, so whichever notification drains the map will
        // include it.
        mPendingListeners.put(bizName, listener);
        reallyUpdateLocation(lm, config, context);
    }

    /**
     * Synchronized and re-checking isBusy, so two callers that both saw it false cannot both start
     * a request.
     */
    private synchronized void reallyUpdateLocation(
            LocationManager lm, IKLocationConfig config, Context context
    ) {
        if (isBusy) {
            log(String.format("%s is busy ... ... just wait for callback.", TAG));
            return;
        }
        isBusy = true;
        // The timeout has a floor: an httpTimeOut of 1500 gives 3000 ms, while 8000 stays 8000 ms.
        long timeoutMill = Math.max(config.httpTimeOut, MIN_TIMEOUT_MILL);
        String provider = LocationManager.NETWORK_PROVIDER;
        // Either coarse or fine permission is enough to use the network provider.
        if (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        ) {
            reallyUpdateLocationBelowApi30(lm, context, timeoutMill, provider);
            return;
        }
        // Without permission the flag is cleared and every waiting listener fails, including the
        // one just added.
        isBusy = false;
        notifyFailureAndRemoveAllListeners(-20200, "\u6ca1\u6709\u5b9a\u4f4d\u6743\u9650");
    }

    private void reallyUpdateLocationBelowApi30(
            LocationManager lm,
            Context context,
            long timeoutMill,
            String provider
    ) {
        Handler handler = mCallbackHandler;
        if (handler == null) {
            isBusy = false;
            notifyFailureAndRemoveAllListeners(
                    9,
                    String.format("%s must init first!", TAG)
            );
            return;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Drops the pending timeout so it cannot report failure after a fix; this clears
                // all messages on the shared handler.
                handler.removeCallbacksAndMessages(null);
                isBusy = false;
                onSystemLocationAcquired(context, location);
            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {
                log("onProviderDisabled = " + provider);
            }
        };

        // LocationManager throws IllegalArgumentException when it rejects the provider; every
        // waiting listener then fails.
        try {
            // noinspection MissingPermission
            lm.requestSingleUpdate(provider, listener, handler.getLooper());
        } catch (IllegalArgumentException e) {
            isBusy = false;
            notifyFailureAndRemoveAllListeners(
                    10,
                    String.format("%s can't get system locator!", TAG)
            );
            return;
        }
        // The timeout is posted only after the request is accepted; it unregisters the system
        // listener so a late fix is not delivered as well.
        handler.postDelayed(() -> {
            isBusy = false;
            lm.removeUpdates(listener);
            notifyFailureAndRemoveAllListeners(
                    -600,
                    "location timeout"
            );
        }, timeoutMill);
    }

    private void onSystemLocationAcquired(Context context, Location systemLocation) {
        // A null fix fails all waiting listeners instead of producing a location.
        if (systemLocation == null) {
            notifyFailureAndRemoveAllListeners(
                    10, "\u7cfb\u7edf\u5b9a\u4f4d\u8fd4\u56denull"
            );
            return;
        }

        // The conversion runs off the main thread; notification posts to the main thread before
        // mLastLocation is updated.
        ThreadUtils.runOnSubThread(() -> {
            IKSystemLocation location = IKSystemLocation.fromSystemLocation(context, systemLocation);
            location.locationSource = NAME;
            notifySuccessAndRemoveAllListeners(location);
            mLastLocation = location;
        });
    }

    @Override
    public void cancelUpdateLocation(String bizName) {
        // Only removes the listener; a system request in flight keeps running and its outcome
        // skips this bizName.
        mPendingListeners.remove(bizName);
    }

    private void notifySuccessAndRemoveAllListeners(IKLocation location) {
        // One copy is made per fix, and every listener receives that same object.
        IKSystemLocation realResult = IKSystemLocation.deepCopy(location);
        ThreadUtils.runOnMainThread(() -> {
            // Iterates over a snapshot of the keys; remove returns null for a key cancelled in the
            // meantime, so each listener is called at most once.
            for (String bizName : new ArrayList<String>(mPendingListeners.keySet())) {
                if (bizName == null) {
                    continue;
                }
                IKLocationUpdateListener listener = mPendingListeners.remove(bizName);
                if (listener != null) {
                    listener.onLocationUpdateSuccess(realResult);
                }
            }
        });
    }

    private void notifyFailureAndRemoveAllListeners(int errorCode, String errorMsg) {
        // Mirrors the success drain: every waiting listener gets the same code and message and is
        // removed.
        ThreadUtils.runOnMainThread(() -> {
            for (String bizName : new ArrayList<String>(mPendingListeners.keySet())) {
                if (bizName == null) {
                    continue;
                }
                IKLocationUpdateListener listener = mPendingListeners.remove(bizName);
                if (listener != null) {
                    listener.onLocationUpdateFailed(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public IKLocation getLastKnownLocation() {
        // Null until a fix has succeeded.
        return mLastLocation;
    }

    @Override
    public void setLogDelegate(LocationLogDelegate logDelegate) {
        mLogDelegate = logDelegate;
    }

    private void log(String content) {
        // A set delegate takes over from the default logger.
        LocationLogDelegate logDelegate = mLogDelegate;
        if (logDelegate == null) {
            LocationLogUtils.i(String.format("%s: %s", TAG, content));
        } else {
            logDelegate.locationLog(String.format("%s: %s", TAG, content));
        }
    }

    @Override
    public String getName() {
        return NAME;
    }
}
