/*
 * Tells whether the current process is the app's main process or its push-service process by
 * comparing the process name with the package name, or with the package name plus a :pushservice
 * suffix. Each answer is computed on first use and memoized behind a synchronized supplier. Later
 * calls return the cached Boolean, and concurrent first calls compute it once.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import com.quavatro.ingkee.base.utils.GlobalContext;
import com.quavatro.ingkee.base.utils.Objects;
import com.quavatro.ingkee.base.utils.android.Processes;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;

public class InkeProcesses {

    public static Supplier<Boolean> isMainProcessSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Boolean>() {
        @Override
        public Boolean get() {
            String packageName = GlobalContext.getPackageName();
            String processName = Processes.getProcessName();
            return Objects.equals(processName, packageName);
        }
    }));

    public static Supplier<Boolean> isPushProcessSupplier = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<Boolean>() {
        @Override
        public Boolean get() {
            // For a package named pkg, the push process must be named exactly pkg:pushservice.
            String packageName = GlobalContext.getPackageName() + ":pushservice";
            String processName = Processes.getProcessName();
            return Objects.equals(processName, packageName);
        }
    }));

    public static boolean isMainProcess() {
        return isMainProcessSupplier.get();
    }

    public static boolean isPushProcess() {
        return isPushProcessSupplier.get();
    }
}
