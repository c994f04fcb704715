/*
 * Connects this common component to the app lifecycle. attachBaseContext starts the crash handler,
 * and beforeAppCreate registers one shared service instance with the service locator. The prepare,
 * after-create, start and stop callbacks pass this component on to the lifecycle dispatcher.
 */
package com.obronix.common.core;

import android.app.Application;
import android.content.Context;

import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.crash.NvwaCrashHandler;
import com.obronix.common.core.impl.NvwaCommonServiceImpl;

import app.lifecycle.LifecycleCallback;
import app.lifecycle.LifecycleDispatcher;
import app.startup.ServiceLocator;
import core.provider.ServiceProvider;

public class NvwaCommonComponent implements LifecycleCallback {
    @Override
    public void attachBaseContext(Context context) {
        NvwaCrashHandler.getInstance().init(context);
    }

    @Override
    public void beforeAppCreate(Application application) {
        // The instance is created once here, and the provider below returns that same object on
        // every lookup, so all callers share one service.
        final NvwaCommonService service = new NvwaCommonServiceImpl();
        ServiceLocator.getInstance().register(NvwaCommonService.class, new ServiceProvider<NvwaCommonService>() {
            @Override
            public NvwaCommonService getImpl() {
                return service;
            }
        });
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
        // A fixed priority reported to the lifecycle framework for this component.
        return 1600;
    }
}
