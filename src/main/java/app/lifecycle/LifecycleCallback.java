package app.lifecycle;

import android.app.Application;
import android.content.Context;

public abstract interface LifecycleCallback {

    short getPriority();

    void attachBaseContext(Context base);

    void beforeAppCreate(Application app);

    void afterAppCreate(Application app);

    void onPrepare();

    void onStart();

    void onStop();
}
