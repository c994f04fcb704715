/*
 * Holds one process-wide Context in a volatile static field; getContext returns null until
 * setContext runs, for example from NetworkServiceImpl.init.
 */
package app.context;

import android.annotation.SuppressLint;
import android.content.Context;

public class AppContext {

    @SuppressLint("StaticFieldLeak")
    public static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        AppContext.context = context;
    }
}
