/*
 * Design-by-contract checks: require for preconditions, invariant for invariants and ensure for
 * postconditions. Each check throws AssertionError when ServiceInfoManager reports debuggable.
 * Otherwise it only logs the failure through loge with the matching type label, so execution
 * continues past a failed check. warnIf never throws; it just logs a warning.
 */
package com.quavatro.ingkee.serviceinfo;

import androidx.core.util.Supplier;

import com.quavatro.ingkee.logger.IKLog;

class Contract {
    private static final String PRE_CONDITION_ERROR = "PRE-CONDITION ERROR";
    private static final String INVARIANT_ERROR = "INVARIANT ERROR";
    private static final String POST_CONDITION_ERROR = "POST-CONDITION ERROR";
    static final String TAG = "ServiceInfo";

    private Contract() {
    }

    /**
     * tips is a String.format pattern filled with args, so a literal percent sign must be written
     * as %%. It is formatted only when predicate is true.
     */
    static void warnIf(boolean predicate, String tips, Object... args) {
        if (predicate) {
            IKLog.w(TAG, "WARN: " + String.format(tips, args));
        }
    }

    /**
     * The boolean overloads receive an already computed condition, and the message is formatted
     * only on failure, though the caller still evaluates args every time.
     */
    static void require(boolean predicate, String tips, Object... args) {
        if (isDebuggable()) {
            if (!predicate) {
                throw new AssertionError(String.format(tips, args));
            }
        } else {
            if (!predicate) {
                loge(PRE_CONDITION_ERROR, String.format(tips, args));
            }
        }
    }

    /**
     * Predicate overloads run test() exactly once per call, in both modes.
     */
    static void require(Predicate predicate, String tips, Object... args) {
        if (isDebuggable()) {
            if (!predicate.test()) {
                throw new AssertionError(String.format(tips, args));
            }
        } else {
            if (!predicate.test()) {
                loge(PRE_CONDITION_ERROR, String.format(tips, args));
            }
        }
    }

    /**
     * The Supplier builds the message only when the check fails, which keeps formatting off the
     * passing path.
     */
    static void require(Predicate predicate, Supplier<String> tipsSupplier) {
        if (isDebuggable()) {
            if (!predicate.test()) {
                throw new AssertionError(tipsSupplier.get());
            }
        } else {
            if (!predicate.test()) {
                loge(PRE_CONDITION_ERROR, tipsSupplier.get());
            }
        }
    }

    static void invariant(boolean predicate, String tips, Object... args) {
        if (isDebuggable()) {
            if (!predicate) {
                throw new AssertionError(String.format(tips, args));
            }
        } else {
            if (!predicate) {
                loge(INVARIANT_ERROR, String.format(tips, args));
            }
        }
    }

    static void invariant(Predicate predicate, String tips, Object... args) {
        if (isDebuggable()) {
            if (!predicate.test()) {
                throw new AssertionError(String.format(tips, args));
            }
        } else {
            if (!predicate.test()) {
                loge(INVARIANT_ERROR, String.format(tips, args));
            }
        }
    }

    static void invariant(Predicate predicate, Supplier<String> tipsSupplier) {
        if (isDebuggable()) {
            if (!predicate.test()) {
                throw new AssertionError(tipsSupplier.get());
            }
        } else {
            if (!predicate.test()) {
                loge(INVARIANT_ERROR, tipsSupplier.get());
            }
        }
    }

    static void ensure(boolean predicate, String tips, Object... args) {
        if (isDebuggable()) {
            if (!predicate) {
                throw new AssertionError(String.format(tips, args));
            }
        } else {
            if (!predicate) {
                loge(POST_CONDITION_ERROR, String.format(tips, args));
            }
        }
    }

    static void ensure(boolean predicate, Supplier<String> tipsSupplier) {
        if (isDebuggable()) {
            if (!predicate) {
                throw new AssertionError(tipsSupplier.get());
            }
        } else {
            if (!predicate) {
                loge(POST_CONDITION_ERROR, tipsSupplier.get());
            }
        }
    }

    static void ensure(Predicate predicate, String tips, Object... args) {
        if (isDebuggable()) {
            if (!predicate.test()) {
                throw new AssertionError(String.format(tips, args));
            }
        } else {
            if (!predicate.test()) {
                loge(POST_CONDITION_ERROR, String.format(tips, args));
            }
        }
    }

    /**
     * Logs at error level under the ServiceInfo tag, with the type label first and tips wrapped in
     * fixed decorative characters.
     */
    static void loge(String type, String tips) {
        IKLog.e(TAG, String.format("%s: \u2757\u2757\ufe0f\ufe0f\ud83d\udca3\ud83d\udca3  %s  \ud83d\udca3\ud83d\udca3\ufe0f\u2757\u2757", type, tips));
    }

    /**
     * Formats "type: tips" with no decoration and also writes it through IKLog.e.
     */
    static void logW(String type, String tips) {
        IKLog.e(TAG, String.format("%s: %s", type, tips));
    }

    /**
     * Looked up on every check, so a change to the manager's flag affects all later checks.
     */
    private static boolean isDebuggable() {
        return ServiceInfoManager.getInstance().isDebuggable();
    }

    /**
     * A no-argument condition, so a check can be passed as a lambda and evaluated inside the
     * contract method.
     */
    interface Predicate {
        boolean test();
    }

}
