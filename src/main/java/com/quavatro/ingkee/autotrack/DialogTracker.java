/*
 * Static hooks that log a dialog's class name and forward the dialog to the DialogHelper singleton
 * when it is shown or dismissed.
 */
package com.quavatro.ingkee.autotrack;

import android.util.Log;

import com.quavatro.ingkee.autotrack.monitor.utils.DialogHelper;

public class DialogTracker {

    public static final String TAG = "DialogTracker";

    public static void trackDialogShow(Object dialog) {
        // The dialog must be non-null, because getClass() runs before it is forwarded.
        Log.i(TAG, "---trackDialogShow--" + dialog.getClass().getName());
        DialogHelper.getInstance().showDialog(dialog);
    }


    public static void trackDialogDismiss(Object dialog) {
        Log.i(TAG, "---trackDialogDismiss--" + dialog.getClass().getName());
        DialogHelper.getInstance().dismissDialog(dialog);
    }


}
