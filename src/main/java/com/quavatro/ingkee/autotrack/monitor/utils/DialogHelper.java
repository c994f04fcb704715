/*
 * Relays dialog show and dismiss events to registered listeners. Callers pass the dialog to
 * showDialog or dismissDialog, and each callback in the map is invoked with it. Listeners are
 * keyed by string, so registering a key again replaces the earlier callback.
 */
package com.quavatro.ingkee.autotrack.monitor.utils;

import android.app.Dialog;
import android.content.Context;

import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

public class DialogHelper {
    public static final DialogHelper sInstance = new DialogHelper();

    public static DialogHelper getInstance() {
        return sInstance;
    }

    /**
     * Held weakly so the helper does not keep a closed dialog alive. getCurrentDialog returns null
     * once the reference is cleared or if it was never set.
     */
    public WeakReference<Dialog> weakReference;

    public ConcurrentHashMap<String, DialogLifeCallback> callbackConcurrentHashMap
            = new ConcurrentHashMap<>();

    public void init(Context context) {
        AutoTrackLogger.i("AutoTrack ActivityHelper init");

    }

    public Dialog getCurrentDialog() {
        if (weakReference != null) {
            if (weakReference.get() != null) {
                return weakReference.get();
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    public void registerLifeCallback(String key, DialogLifeCallback callback) {
        callbackConcurrentHashMap.put(key, callback);
    }

    public void unRegisterLifeCallback(String key) {
        callbackConcurrentHashMap.remove(key);
    }

    /**
     * The dialog is typed as Object, so any value the caller passes reaches the callbacks
     * unchanged.
     */
    public void showDialog(Object dialog) {
        // ConcurrentHashMap iteration does not throw if callbacks register or unregister while it
        // runs.
        for (String key : callbackConcurrentHashMap.keySet()) {
            callbackConcurrentHashMap.get(key).onDialogShow(dialog);
        }
    }

    public void dismissDialog(Object dialog) {
        for (String key : callbackConcurrentHashMap.keySet()) {
            callbackConcurrentHashMap.get(key).onDialogDismiss(dialog);
        }
    }

    public interface DialogLifeCallback {
        void onDialogShow(Object dialog);

        void onDialogDismiss(Object dialog);
    }
}
