package com.talrivan.cupid;

import com.quavatro.ingkee.base.utils.GlobalContext;
import com.syvoria.utils.iklifecycle.IKLifecycleMonitor;

import io.flutter.app.FlutterApplication;

/**
 * The app's Application: what the SDKs expect at app creation.
 */
public class CupidApplication extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        GlobalContext.setApplication(this);
        GlobalContext.setAppContext(this);
        IKLifecycleMonitor.getInstance().init(this);
    }
}
