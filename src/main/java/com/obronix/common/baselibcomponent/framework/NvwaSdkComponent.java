/*
 * Relays each Component lifecycle callback to the NvwaSubComponentsManager singleton.
 */
package com.obronix.common.baselibcomponent.framework;

import android.app.Application;
import android.content.Context;

import com.wellara.core.component.Component;

public abstract class NvwaSdkComponent implements Component {

    public NvwaSdkComponent() {
    }


    @Override
    public void attachBaseContext(Context context) {
        // install must come before attachBaseContext, because the manager marks each event as
        // dispatched even when its list of sub-components is still empty.
        NvwaSubComponentsManager.INSTANCE.install(context);
        NvwaSubComponentsManager.INSTANCE.attachBaseContext(context);
    }

    @Override
    public void beforeAppCreate(Application application) {
        NvwaSubComponentsManager.INSTANCE.beforeAppCreate(application);
    }

    @Override
    public void afterAppCreate(Application application) {
        NvwaSubComponentsManager.INSTANCE.afterAppCreate(application);
    }
}
