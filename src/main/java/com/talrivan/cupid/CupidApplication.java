package com.talrivan.cupid;

import com.quavatro.ingkee.base.utils.GlobalContext;
import com.quavatro.ingkee.ikenv.IKEnv;
import com.syvoria.utils.iklifecycle.IKLifecycleMonitor;
import com.wellara.luban.launcher.libs.ikserviceinfo.IKServiceInfoSetupHelper;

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
        // the service-info directory (its presets until auth), as the launcher's setup does before the app is created
        IKEnv.init(this);
        IKServiceInfoSetupHelper.initLibBeforeAppCreated(this);
    }
}
