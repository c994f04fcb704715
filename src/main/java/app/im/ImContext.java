/*
 * Holds one process-wide Context in a volatile static field, so a value set on one thread is seen
 * by later reads; it is null until set.
 */
package app.im;

import android.annotation.SuppressLint;
import android.content.Context;

public class ImContext {

    @SuppressLint("StaticFieldLeak")
    public static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ImContext.context = context;
    }
}
