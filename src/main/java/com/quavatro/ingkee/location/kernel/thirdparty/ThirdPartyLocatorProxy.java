/*
 * Acts as a single Locator that forwards every call to one of the third-party kernels found by
 * ThirdPartyLocatorLoader. init must run first: it registers the kernels by name, logs warnings
 * about missing api keys, and picks the current kernel from the config's apiKeys order or else the
 * first loaded kernel. Kernels are initialised lazily, on the first updateLocation after they
 * become current, each with its own copy of the original config. switchLocatorKernel changes the
 * current kernel at runtime, and each method reads the volatile current reference once into a
 * local so a concurrent switch cannot change it partway through.
 */
package com.quavatro.ingkee.location.kernel.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.quavatro.ingkee.location.config.IKLocationConfig;
import com.quavatro.ingkee.location.kernel.Locator;
import com.quavatro.ingkee.location.listener.IKLocationUpdateListener;
import com.quavatro.ingkee.location.log.LocationLogDelegate;
import com.quavatro.ingkee.location.log.LocationLogUtils;
import com.quavatro.ingkee.location.model.IKLocation;
import com.quavatro.ingkee.logger.IKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ThirdPartyLocatorProxy implements Locator {

    private final static String NAME = "LocatorProxy";

    /**
     * Kernels keyed by getName(); if two kernels report the same name, only the last one put is
     * kept.
     */
    private final HashMap<String, Locator> mLocators = new HashMap<>();

    private LocationLogDelegate mLogDelegate;

    private Context mContext;

    private IKLocationConfig mOriginalConfig;

    /**
     * Volatile so that a kernel switch made on one thread is seen by calls on other threads.
     */
    private volatile Locator mCurrentLocator;

    /**
     * Set before any loading, so a second init returns early even when the first found no kernels;
     * isInit reports this flag.
     */
    private boolean initFlag = false;

    @Override
    public void init(Context context, IKLocationConfig locationConfig) {
        if (initFlag) {
            log("\u65e0\u9700\u91cd\u590d\u521d\u59cb\u5316");
            return;
        }
        initFlag = true;

        ArrayList<Locator> locators = ThirdPartyLocatorLoader.loadLocators();
        // Only logs warnings and never stops initialisation.
        assertLocatorWithConfig(locators, locationConfig);
        mContext = context;
        mOriginalConfig = locationConfig;
        for (Locator locator : locators) {
            if (locator == null) {
                continue;
            }

            mLocators.put(locator.getName(), locator);
            log("\u89c2\u5bdf\u5230\u5df2\u96c6\u6210iklocation-kernel: " + locator.getName());
        }

        // Must run after mLocators is filled, because selection looks up configured names in that
        // map.
        Locator defaultLocator = selectDefaultLocatorKernel(locationConfig, locators);
        if (defaultLocator != null) {
            mCurrentLocator = defaultLocator;
            log(String.format("\u9ed8\u8ba4\u4f7f\u7528 %s \u4f5c\u4e3a\u5f53\u524d\u5b9a\u4f4d\u5668\u5185\u6838", defaultLocator.getName()));
        } else {
            log("\u65e0\u6cd5\u627e\u5230\u9ed8\u8ba4\u7684\u5b9a\u4f4d\u5668\u5185\u6838!!!!");
        }

        log(String.format("%s \u5b8c\u6210\u521d\u59cb\u5316, \u5404\u5b9a\u4f4d\u5668\u5185\u6838\u5c06\u5728\u53d1\u8d77\u5b9a\u4f4d\u524d\u8fdb\u884c\u61d2\u52a0\u8f7d", NAME));
    }

    /**
     * Returns false when init has not run or the name is not registered, and true when the kernel
     * is already current or the switch is made. The new kernel is not initialised here; that waits
     * for the next updateLocation.
     */
    public boolean switchLocatorKernel(String kernelName) {
        if (!isInit()) {
            log(String.format("\u5f53\u524d %s \u672a\u521d\u59cb\u5316, \u65e0\u6cd5\u5207\u6362\u5b9a\u4f4d\u5668\u5185\u6838", NAME));
            return false;
        }
        Locator targetLocator = mLocators.get(kernelName);

        if (targetLocator == null) {
            log(String.format(" %s \u5b9a\u4f4d\u5668\u5185\u6838\u5c1a\u672a\u88ab\u96c6\u6210, \u65e0\u6cd5\u9009\u62e9\u5176\u4f5c\u4e3a\u5b9a\u4f4d\u5668\u5185\u6838", kernelName));
            return false;
        }
        Locator oldLocator = mCurrentLocator;
        // Selecting the kernel that is already current is a successful no-op and logs nothing.
        if (oldLocator != null && kernelName.equals(oldLocator.getName())) {
            return true;
        }
        mCurrentLocator = targetLocator;
        log(String.format(" \u5b9a\u4f4d\u5668\u5185\u6838\u5207\u6362 %s --> %s", oldLocator == null ? Locator.NULL_LOCATOR_NAME : oldLocator.getName(), kernelName));
        return true;
    }

    public String getCurrentLocatorName() {
        Locator locator = mCurrentLocator;
        return locator == null ? Locator.NULL_LOCATOR_NAME : locator.getName();
    }

    public Set<String> getAllLocatorNames() {
        // Returns a copy, so callers cannot change the registered set.
        return new HashSet<>(mLocators.keySet());
    }

    /**
     * Does nothing if the kernel is already initialised; with a null config the kernel receives
     * null. Otherwise the kernel's own entry in apiKeys overrides the shared apiKey; e.g. apiKeys
     * {"kernelA":"k1"} gives kernelA a config whose apiKey is "k1", while a missing or empty entry
     * leaves the shared key in place.
     */
    private void initLocator(
            Locator locator,
            Context context,
            IKLocationConfig locationConfig
    ) {
        if (locator.isInit()) {
            return;
        }
        if (locationConfig == null) {
            locator.init(context, null);
        } else {
            String kernelName = locator.getName();
            // The copy keeps the per-kernel apiKey override from leaking into the original config,
            // which later kernels are initialised from.
            IKLocationConfig realConfig = IKLocationConfig.deepCopy(locationConfig);
            Map<String, String> apiKeysInConfig = locationConfig.apiKeys;
            if (apiKeysInConfig != null) {
                String key = apiKeysInConfig.get(kernelName);
                if (!TextUtils.isEmpty(key)) {
                    realConfig.apiKey = key;
                }
            }
            log(String.format("\u521d\u59cb\u5316 %s \u5b9a\u4f4d\u5185\u6838", locator.getName()));
            locator.init(context, realConfig);
        }
    }

    @Override
    public boolean isInit() {
        return initFlag;
    }

    @Override
    public void setLogDelegate(LocationLogDelegate logDelegate) {
        mLogDelegate = logDelegate;
    }

    @Override
    public void updateLocation(String bizName, IKLocationUpdateListener listener) {
        Locator locator = mCurrentLocator;
        if (locator == null) {
            // With no current kernel, the listener is failed at once with a fixed error code; the
            // listener must be non-null.
            listener.onLocationUpdateFailed(-20100, "\u5f53\u524d\u672a\u627e\u5230\u5b9a\u4f4d\u5668");
            return;
        }
        Context c = mContext;
        // Lazy initialisation of the current kernel; it is skipped when init received no context,
        // and the kernel is then called uninitialised.
        if (!locator.isInit() && c != null) {
            initLocator(locator, c, mOriginalConfig);
        }
        locator.updateLocation(bizName, listener);
    }

    @Override
    public void cancelUpdateLocation(String bizName) {
        Locator locator = mCurrentLocator;
        if (locator == null) {
            log(String.format("[biz=%s] \u5f53\u524d\u672a\u627e\u5230\u5b9a\u4f4d\u5668, \u65e0\u6cd5\u64a4\u9500\u5b9a\u4f4d\u76d1\u542c", bizName));
            return;
        }
        // A kernel that was never initialised has had no update requests, so there is nothing to
        // cancel.
        if (!locator.isInit()) {
            log(String.format("[biz=%s] \u5f53\u524d\u5b9a\u4f4d\u5668(%s)\u5c1a\u672a\u521d\u59cb\u5316, \u65e0\u987b\u64a4\u9500\u5b9a\u4f4d\u76d1\u542c", bizName, locator.getName()));
            return;
        }
        locator.cancelUpdateLocation(bizName);
    }

    @Override
    public IKLocation getLastKnownLocation() {
        Locator locator = mCurrentLocator;
        if (locator == null) {
            log("\u5f53\u524d\u672a\u627e\u5230\u5b9a\u4f4d\u5668, \u65e0\u6cd5\u627e\u5230\u4e0a\u6b21\u7684\u5b9a\u4f4d\u4fe1\u606f");
            return null;
        }
        // Returns null rather than initialising the kernel just to read a cached location.
        if (!locator.isInit()) {
            return null;
        }
        return locator.getLastKnownLocation();
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * 以宽容的原则来校验集成和定位配置
     */
    private void assertLocatorWithConfig(ArrayList<Locator> locators, IKLocationConfig locationConfig) {
        // The checks run in order and stop at the first warning: no kernels, no config, no key of
        // either kind, a single kernel with a shared key (accepted silently), or several kernels
        // with no per-kernel map. After those cases apiKeyMap is guaranteed non-empty, so the loop
        // below can read it directly.
        if (locators == null || locators.isEmpty()) {
            LocationLogUtils.w("\u68c0\u6d4b\u5230\u5f53\u524d\u672a\u96c6\u6210\u4efb\u4f55locator kernel, \u6b64\u65f6\u4ec5\u652f\u6301\u7cfb\u7edf\u5b9a\u4f4d, \u4e0d\u652f\u6301\u4e09\u65b9\u5b9a\u4f4d!!!");
            return;
        }
        if (locationConfig == null) {
            LocationLogUtils.w("\u5f53\u524d\u672a\u5728\u521d\u59cb\u5316\u65f6\u914d\u7f6e\u5404\u5b9a\u4f4d\u5185\u6838\u6240\u9700\u7684apiKey, \u6b64\u65f6\u5fc5\u987b\u5728Meta-Data\u4e2d\u914d\u7f6e\u9f50\u5168");
            return;
        }

        Map<String, String> apiKeyMap = locationConfig.apiKeys;
        String apiKeyStr = locationConfig.apiKey;
        if (TextUtils.isEmpty(apiKeyStr) && (apiKeyMap == null || apiKeyMap.isEmpty())) {
            LocationLogUtils.w("\u5f53\u524d\u672a\u5728\u521d\u59cb\u5316\u65f6\u914d\u7f6e\u5404\u5b9a\u4f4d\u5185\u6838\u6240\u9700\u7684apiKey, \u6b64\u65f6\u5fc5\u987b\u5728Meta-Data\u4e2d\u914d\u7f6e\u9f50\u5168");
            return;
        }

        if (locators.size() == 1 && !TextUtils.isEmpty(apiKeyStr)) {
            return;
        }

        if (locators.size() > 1 && (apiKeyMap == null || apiKeyMap.isEmpty())) {
            LocationLogUtils.w("\u521d\u59cb\u5316\u65f6\u82e5\u672a\u5728apiKeys\u914d\u7f6e\u5404\u5b9a\u4f4d\u5185\u6838\u6240\u9700\u7684apiKey, \u6b64\u65f6\u5fc5\u987b\u5728Meta-Data\u4e2d\u914d\u7f6e\u9f50\u5168");
            return;
        }
        // Warns once for each kernel whose name has no non-empty entry in apiKeys.
        for (Locator locator : locators) {
            if (locator == null) {
                continue;
            }
            String kernelName = locator.getName();
            String apiKey = apiKeyMap.get(kernelName);
            if (TextUtils.isEmpty(apiKey)) {
                LocationLogUtils.w(String.format("\u672a\u5728\u521d\u59cb\u5316\u65f6\u914d\u7f6e %s \u5b9a\u4f4d\u5185\u6838\u6240\u9700\u7684apiKey, \u6b64\u65f6\u5fc5\u987b\u5728Meta-Data\u4e2d\u914d\u7f6e\u5bf9\u5e94\u9879", kernelName));
            }
        }
    }

    /**
     * Walks apiKeys in insertion order and returns the first name that matches a registered
     * kernel; e.g. {"x":..,"kernelB":..} with only kernelB registered picks kernelB. Without a
     * match it falls back to the first loaded kernel, whose order comes from HashMap iteration,
     * and returns null when none were loaded.
     */
    private Locator selectDefaultLocatorKernel(IKLocationConfig locationConfig, ArrayList<Locator> allLocators) {

        // 1. 可以根据config进行选择
        if (locationConfig != null) {
            LinkedHashMap<String, String> kernelConfigInIKLocationConfig = locationConfig.apiKeys;
            if (kernelConfigInIKLocationConfig != null) {
                Set<String> kernelNames = kernelConfigInIKLocationConfig.keySet();
                for (String kernelName : kernelNames) {
                    if (TextUtils.isEmpty(kernelName)) {
                        continue;
                    }
                    Locator locator = mLocators.get(kernelName);
                    if (locator != null) {
                        return locator;
                    }
                }
            }
        }

        // 2. 默认返回第一个
        if (allLocators.isEmpty()) {
            return null;
        }
        return allLocators.get(0);
    }

    /**
     * Sends the message to the delegate, prefixed with NAME, when one is set; otherwise it logs
     * through IKLog with NAME as the tag.
     */
    private void log(String log) {
        LocationLogDelegate logDelegate = mLogDelegate;
        if (logDelegate == null) {
            IKLog.i(NAME, log);
        } else {
            logDelegate.locationLog(String.format("%s: %s", NAME, log));
        }
    }

}
