/*
 * Stores, loads and removes objects by string key through Pickles.getDefaultPickle(), and builds
 * storage paths from the Context held in PickleContext, which must be set before the path methods
 * run.
 */
package com.obronix.common.pickle.impl;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.obronix.common.pickle.PickleContext;

import java.io.File;

public class PicklesUtil {
    public static final String TAG = Pickles.class.getName();


    /**
     * Any exception is swallowed, so a failed lookup and a missing key both return null.
     */
    public static Object deserialize(String name, Class<?> type) {
        Object object = null;
        try {
            object = Pickles.getDefaultPickle().get(name, type);
        } catch (Exception e) {}

        return object;
    }

    /**
     * A null or empty key does nothing; otherwise the entry is removed, and a regular file whose
     * path equals the same string is deleted too.
     */
    public static void clear(String context) {
        if (TextUtils.isEmpty(context)) {
            return;
        }

        Pickles.getDefaultPickle().delete(context);

        File file = new File(context);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }


    /**
     * Synchronized on the class, so concurrent serialize calls run one at a time; an empty key or
     * a null object is skipped.
     */
    public static synchronized void serialize(String key, Object object) {
        if (TextUtils.isEmpty(key) || object == null) {
            return;
        }

        try {
            Pickles.getDefaultPickle().put(key, object);
        } catch (Exception e) {
        }
    }

    /**
     * 获取本appPath的位置
     */
    public static String getAppPath() {
        String name = PickleContext.getAppContext().getApplicationInfo().name;
        return getRootPath() + File.separator + name + File.separator;
    }

    /**
     * 获取根目录位置
     */
    public static String getRootPath() {
        // Uses the external files directory when storage is mounted and that directory is
        // non-null; otherwise it falls back to the internal files directory.
        boolean isMounted = false;
        try {
            isMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            isMounted = false;
        }

        Context ctx = PickleContext.getAppContext();
        if (isMounted) {
            File dir = ctx.getExternalFilesDir(null);
            if (dir != null) {
                return dir.getAbsolutePath();
            }
        }

        return ctx.getFilesDir().getAbsolutePath();
    }
}
