package com.talrivan.cupid;

import android.app.Instrumentation;
import android.content.Context;

import com.quavatro.ingkee.base.utils.GlobalContext;
import com.syvoria.utils.iklifecycle.IKLifecycleMonitor;
import com.wellara.luban.launcher.LBLauncher;
import com.wellara.luban_comm.InkePushManager;

import app.lifecycle.LifecycleCallback;
import app.startup.ServiceLocator;
import app.startup.StartupInstrumentation;
import io.flutter.app.FlutterApplication;

/**
 * The app's Application: what the SDKs expect at app creation.
 */
public class CupidApplication extends FlutterApplication {
    private StartupInstrumentation startup;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // the components listed in the assets, created once the framework knows the app
        ServiceLocator.getInstance().setApplication(this);
        for (LifecycleCallback callback : ServiceLocator.getInstance().getLifecycleCallbacks()) {
            callback.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        if (startup == null) {
            // the startup instrumentation wraps the app's creation: the components before it, this onCreate, the components after
            startup = new StartupInstrumentation(new Instrumentation(), this);
            startup.callApplicationOnCreate(this);
            return;
        }
        super.onCreate();
        GlobalContext.setApplication(this);
        GlobalContext.setAppContext(this);
        IKLifecycleMonitor.getInstance().init(this);
        LBLauncher.getInstance().initBeforeAppCreated(this);
        InkePushManager.getInstance().init();
    }
}
