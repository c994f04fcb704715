/*
 * Contract checks for the IM SDK: require for preconditions, invariant for invariants and ensure
 * for postconditions. When ImContext reports debuggable, a failed check throws AssertionError.
 * Otherwise it is logged as an error under TAG with a prefix naming the kind of check, and
 * execution continues. Overloads take a boolean, a Predicate evaluated inside the check, or a
 * Supplier that builds the message only on failure.
 */
package com.obronix.common.newimcomponent.util;

import android.content.Context;

import androidx.core.util.Supplier;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.ImContext;

public class ImContract {
    public static final String TAG = "NWIMSDK";

    private static Context mContext;
    private static Boolean mIsDebuggable;

    private ImContract(Context context) {
        mContext = context;
    }

    /**
     * Reversed sense from the other checks: a true condition triggers the warning, and the message
     * is formatted only then.
     */
    public static void warnIf(boolean condition, String format, Object... args) {
        if (condition) {
            IKLog.w(TAG, "WARN: " + String.format(format, args));
        }
    }

    public static void require(boolean condition, String format, Object... args) {
        // The debuggable flag is read from ImContext on every call, so behaviour follows its
        // current value.
        if (isDebuggable()) {
            if (!condition) {
                throw new AssertionError(String.format(format, args));
            }
        } else {
            if (!condition) {
                // In a non-debuggable build a failure is only logged, so callers cannot rely on
                // execution stopping here.
                IKLog.e(TAG, "PRE-CONDITION ERROR: " + String.format(format, args));
            }
        }
    }

    public static void require(Predicate predicate, String format, Object... args) {
        if (isDebuggable()) {
            // The predicate is tested once per call, in whichever branch applies.
            if (!predicate.test()) {
                throw new AssertionError(String.format(format, args));
            }
        } else {
            if (!predicate.test()) {
                IKLog.e(TAG, "PRE-CONDITION ERROR: " + String.format(format, args));
            }
        }
    }

    /**
     * The Supplier is invoked only when the predicate fails, so passing checks never pay for
     * building the message.
     */
    public static void require(Predicate predicate, Supplier<String> errorMessageSupplier) {
        if (isDebuggable()) {
            if (!predicate.test()) {
                throw new AssertionError(errorMessageSupplier.get());
            }
        } else {
            if (!predicate.test()) {
                IKLog.e(TAG, "PRE-CONDITION ERROR: " + errorMessageSupplier.get());
            }
        }
    }

    /**
     * Same throw-or-log split as require, logged with an INVARIANT prefix.
     */
    public static void invariant(boolean condition, String format, Object... args) {
        if (isDebuggable()) {
            if (!condition) {
                throw new AssertionError(String.format(format, args));
            }
        } else {
            if (!condition) {
                IKLog.e(TAG, "INVARIANT ERROR: " + String.format(format, args));
            }
        }
    }

    public static void invariant(Predicate predicate, String format, Object... args) {
        if (isDebuggable()) {
            if (!predicate.test()) {
                throw new AssertionError(String.format(format, args));
            }
        } else {
            if (!predicate.test()) {
                IKLog.e(TAG, "INVARIANT ERROR: " + String.format(format, args));
            }
        }
    }

    public static void invariant(Predicate predicate, Supplier<String> errorMessageSupplier) {
        if (isDebuggable()) {
            if (!predicate.test()) {
                throw new AssertionError(errorMessageSupplier.get());
            }
        } else {
            if (!predicate.test()) {
                IKLog.e(TAG, "INVARIANT ERROR: " + errorMessageSupplier.get());
            }
        }
    }

    /**
     * Postcondition check; the boolean is already evaluated by the caller, while the Predicate
     * overload defers it.
     */
    public static void ensure(boolean condition, String format, Object... args) {
        if (isDebuggable()) {
            if (!condition) {
                throw new AssertionError(String.format(format, args));
            }
        } else {
            if (!condition) {
                IKLog.e(TAG, "POST-CONDITION ERROR: " + String.format(format, args));
            }
        }
    }

    public static void ensure(boolean condition, Supplier<String> errorMessageSupplier) {
        if (isDebuggable()) {
            if (!condition) {
                throw new AssertionError(errorMessageSupplier.get());
            }
        } else {
            if (!condition) {
                IKLog.e(TAG, "POST-CONDITION ERROR: " + errorMessageSupplier.get());
            }
        }
    }

    public static void ensure(Predicate predicate, String format, Object... args) {
        if (isDebuggable()) {
            if (!predicate.test()) {
                throw new AssertionError(String.format(format, args));
            }
        } else {
            if (!predicate.test()) {
                IKLog.e(TAG, "POST-CONDITION ERROR: " + String.format(format, args));
            }
        }
    }

    /**
     * Every check calls this first, so ImContext must be initialised before any contract method
     * runs.
     */
    private static boolean isDebuggable() {
        return ImContext.getInstance().isDebuggable();
    }

    /**
     * A zero-argument test lets the checked expression run inside the contract method rather than
     * at the call site.
     */
    interface Predicate {
        boolean test();
    }
}
