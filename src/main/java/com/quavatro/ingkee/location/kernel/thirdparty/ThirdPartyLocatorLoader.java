/*
 * Discovers third-party locator kernels through Java ServiceLoader and keeps one instance per
 * concrete Locator class in a static map that lasts for the whole process.
 */
package com.quavatro.ingkee.location.kernel.thirdparty;

import com.quavatro.ingkee.location.kernel.Locator;
import com.quavatro.ingkee.location.kernel.LocatorProvider;
import com.quavatro.ingkee.location.kernel.system.SystemLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ServiceLoader;

class ThirdPartyLocatorLoader {

    /**
     * Keyed by the locator's class, so repeated loads return the cached instances rather than new
     * ones.
     */
    private static final HashMap<Object, Locator> mLocator = new HashMap<>(1);

    /**
     * 枚举从各依赖的外部定位模块中的{@link LocatorProvider}。
     * 被加载的{@link LocatorProvider}必须在其依赖模块中以
     * "META-INF/services/com.quavatro.ingkee.location.kernel.LocatorProvider"中写相应条目
     *
     * @return {@link Locator}
     */
    static ArrayList<Locator> loadLocators() {
        ServiceLoader<LocatorProvider> serviceLoader = ServiceLoader.load(LocatorProvider.class);
        for (LocatorProvider provider : serviceLoader) {
            if (provider == null) {
                continue;
            }
            Locator locator = provider.getLocator();
            // Locators named as the system locator are skipped, so only third-party kernels are
            // returned.
            if (SystemLocator.NAME.equals(locator.getName())) {
                continue;
            }
            Class<? extends Locator> locatorClass = locator.getClass();
            // The first instance seen for a class is kept; later providers of the same class are
            // ignored.
            if (mLocator.get(locatorClass) == null) {
                mLocator.put(locatorClass, locator);
            }
        }

        // Returns a new list each call; its order follows HashMap iteration, not the order of the
        // service entries.
        return new ArrayList<>(mLocator.values());
    }
}
