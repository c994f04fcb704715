package com.talrivan.cupid;

import com.syvoria.utils.iklifecycle.IKLifecycleMonitor;

import io.flutter.app.FlutterApplication;

/**
 * The app's Application: what the SDKs expect at app creation.
 */
public class CupidApplication extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        IKLifecycleMonitor.getInstance().init(this);
    }
}
