/*
 * Holds one process-wide Context in a volatile static field, set by UserServiceImpl.init, so other
 * threads see the latest value.
 */
package app.user;

import android.annotation.SuppressLint;
import android.content.Context;

public class UserContext {

    @SuppressLint("StaticFieldLeak")
    public static volatile Context context;

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        UserContext.context = context;
    }
}
