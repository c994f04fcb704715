/*
 * Connects this library to the app lifecycle: before the Application is created it stores the
 * application in two global context holders, then forwards the prepare, after-create, start and
 * stop events to LifecycleDispatcher, passing itself as the source.
 */
package com.obronix.common.baselibcomponent;

import android.app.Application;
import android.content.Context;

import com.quavatro.ingkee.base.utils.GlobalContext;
import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;

import app.lifecycle.LifecycleCallback;
import app.lifecycle.LifecycleDispatcher;

public class BaseLibComponent implements LifecycleCallback {

    @Override
    public void beforeAppCreate(Application application) {
        // The same Application object is stored as both the application and the app context.
        GlobalContext.setApplication(application);
        GlobalContext.setAppContext(application);
        NvwaGlobalContext.setAppContext(application);
    }

    @Override
    public void attachBaseContext(Context base) {

    }

    @Override
    public void onPrepare() {
        LifecycleDispatcher.dispatchPrepare(this);
    }

    @Override
    public void afterAppCreate(Application application) {
        LifecycleDispatcher.dispatchAfterAppCreate(this, application);
    }

    @Override
    public void onStart() {
        LifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onStop() {
        LifecycleDispatcher.dispatchStop(this);
    }

    @Override
    public short getPriority() {
        // Fixed value reported to the lifecycle framework; that framework decides what it means.
        return 1800;
    }
}
