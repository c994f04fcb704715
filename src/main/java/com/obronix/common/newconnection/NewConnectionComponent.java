/*
 * Registers one shared connection service with the service locator before the app is created, then
 * forwards the later lifecycle events (after-create, start, stop, prepare) to the lifecycle
 * dispatcher, passing this component along each time.
 */
package com.obronix.common.newconnection;

import android.app.Application;
import android.content.Context;

import com.obronix.common.newconnection.api.NewConnectionService;

import core.provider.ServiceProvider;
import app.lifecycle.LifecycleCallback;
import app.lifecycle.LifecycleDispatcher;
import app.startup.ServiceLocator;
import app.conn.ConnectionServiceImpl;

public class NewConnectionComponent implements LifecycleCallback {

    @Override
    public void beforeAppCreate(Application application) {
        // Built once here and captured by the provider below, so every lookup through the locator
        // returns this same instance.
        NewConnectionService service = new ConnectionServiceImpl();
        ServiceLocator.getInstance().register(NewConnectionService.class, new ServiceProvider<NewConnectionService>() {
            @Override
            public NewConnectionService getImpl() {
                return service;
            }
        });
    }

    @Override
    public void afterAppCreate(Application application) {
        LifecycleDispatcher.dispatchAfterAppCreate(this,application);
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
    public void attachBaseContext(Context context) {

    }

    @Override
    public short getPriority() {
        return 1700;
    }

    @Override
    public void onPrepare() {

        LifecycleDispatcher.dispatchPrepare(this);
    }
}
