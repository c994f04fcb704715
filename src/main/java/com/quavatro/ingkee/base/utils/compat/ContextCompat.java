/*
 * Wraps sendBroadcast and startService so that exceptions can be suppressed. An exception is
 * rethrown only when shouldSwallow rejects it and the caller's flag is false. The overloads
 * without the flag pass true, so they suppress every exception. Broadcasts always go through the
 * application context from GlobalContext.
 */
package com.quavatro.ingkee.base.utils.compat;

import android.content.Context;
import android.content.Intent;

import com.quavatro.ingkee.base.utils.GlobalContext;

public class ContextCompat {
    public static void sendBroadcast(Intent intent, String receiverPermission, boolean pervasivesSwallowEx) {
        try {
            GlobalContext.getAppContext().sendBroadcast(intent, receiverPermission);
        } catch (Exception e) {
            if (!shouldSwallow(e) && !pervasivesSwallowEx) {
                // Only unchecked exceptions can arrive here because the wrapped call declares no
                // checked ones, so this precise rethrow compiles.
                throw e;
            }
        }
    }

    public static void startService(Context context, Intent intent) {
        startService(context, intent, true);
    }

    public static void startService(Context context, Intent intent, boolean pervasivesSwallowEx) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            if (!shouldSwallow(e) && !pervasivesSwallowEx) {
                throw e;
            }
        }
    }

    public static void sendBroadcast(Intent intent) {
        sendBroadcast(intent, true);
    }

    public static void sendBroadcast(Intent intent, boolean pervasivesSwallowEx) {
        try {
            GlobalContext.getAppContext().sendBroadcast(intent);
        } catch (Exception e) {
            if (!shouldSwallow(e) && !pervasivesSwallowEx) {
                throw e;
            }
        }
    }

    public static boolean shouldSwallow(Exception e) {
        // Returns true only for a SecurityException while Rom.IS_OPPO is set.
        if (!Rom.IS_OPPO || !(e instanceof SecurityException)) {
            return false;
        }
        return true;
    }
}
