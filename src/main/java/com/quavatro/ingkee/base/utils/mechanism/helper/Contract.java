/*
 * Offers design-by-contract checks that throw AssertionError for failed preconditions,
 * postconditions and invariants, plus a warning logger. All of them are gated by one flag taken
 * from GlobalContext.isDebug() when the class loads. With the flag off, every check is a no-op and
 * never throws or logs.
 */
package com.quavatro.ingkee.base.utils.mechanism.helper;

import android.util.Log;

import com.quavatro.ingkee.base.utils.GlobalContext;

public class Contract {
    /**
     * Read once at class initialisation, so later changes to the debug state are not seen.
     */
    public static final boolean ENABLE_CONTRACT = GlobalContext.isDebug();
    public static void require(boolean condition) {
        if (ENABLE_CONTRACT && !condition) {
            throw new AssertionError();
        }
    }

    public static void require(boolean condition, String errorMessageTemplate, Object... errorMessageArgs) {
        if (ENABLE_CONTRACT && !condition) {
            // String.format runs only after a check fails, so a passing condition costs no
            // formatting.
            throw new AssertionError(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }

    public static void ensure(boolean condition) {
        if (ENABLE_CONTRACT && !condition) {
            throw new AssertionError();
        }
    }

    public static void ensure(boolean condition, String errorMessageTemplate, Object... errorMessageArgs) {
        if (ENABLE_CONTRACT && !condition) {
            throw new AssertionError(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }

    public static void invariant(boolean condition) {
        if (ENABLE_CONTRACT && !condition) {
            throw new AssertionError();
        }
    }

    public static void invariant(boolean condition, String errorMessageTemplate, Object... errorMessageArgs) {
        if (ENABLE_CONTRACT && !condition) {
            throw new AssertionError(String.format(errorMessageTemplate, errorMessageArgs));
        }
    }

    public static void warnIf(boolean badCondition, String format, Object... args) {
        // Logs at warn level instead of throwing, and only when the condition is true.
        if (ENABLE_CONTRACT && badCondition) Log.w("VALIDATE-CONTRACT", String.format(format, args));
    }

    /**
     * Returns the reference unchanged. With contracts disabled, a null passes through without
     * error.
     */
    public static <T> T ensureNotNull(T reference) {
        ensure(reference != null);
        return reference;
    }
}
