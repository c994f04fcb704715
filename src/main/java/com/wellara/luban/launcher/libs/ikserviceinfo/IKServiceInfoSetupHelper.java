/*
 * Initializes ServiceInfoManager with IKEnv's current host and one shared refresh strategy. The
 * strategy starts disabled before auth and is enabled by initLibAfterAuth or switched by
 * setAuthStatus.
 */
package com.wellara.luban.launcher.libs.ikserviceinfo;

import android.content.Context;

import com.quavatro.ingkee.ikenv.IKEnv;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;

public class IKServiceInfoSetupHelper {
    private IKServiceInfoSetupHelper() {
    }

    /**
     * Static, so later setAuthStatus calls control the same strategy instance that was passed to
     * ServiceInfoManager.init.
     */
    private static final RefreshStrategy.ControllableRefreshStrategy mControllableRefreshStrategy = new RefreshStrategy.ControllableRefreshStrategy();

    public static void initLibBeforeAppCreated(Context applicationContext) {
        // 鉴权前关闭刷新
        mControllableRefreshStrategy.setEnable(false);

        // Needs IKEnv.init to have run already, as LBLauncher arranges.
        String serviceInfoHost = IKEnv.getCurrentServiceInfoHost();
        ServiceInfoManager.getInstance().init(applicationContext, serviceInfoHost, mControllableRefreshStrategy);
    }

    public static void initLibAfterAuth() {
        setAuthStatus(true);
    }

    public static void setAuthStatus(boolean status) {
        mControllableRefreshStrategy.setEnable(status);
    }
}
