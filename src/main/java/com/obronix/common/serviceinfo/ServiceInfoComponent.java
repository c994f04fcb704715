/*
 * Wires a service-info feature into the app lifecycle: before app creation it registers one shared
 * service with the locator and stores the application as context, then routes login and logout
 * events to a refresh strategy and hands other lifecycle phases to the dispatcher.
 */
package com.obronix.common.serviceinfo;

import android.app.Application;
import android.content.Context;

import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.obronix.common.serviceinfo.impl.ServiceInfoServiceImpl;

import app.lifecycle.LifecycleCallback;
import app.lifecycle.LifecycleDispatcher;
import app.startup.ServiceLocator;
import core.provider.ServiceProvider;

public class ServiceInfoComponent implements LifecycleCallback {
    /**
     * Built once per component from the manager singleton, so both event branches act on the same
     * strategy.
     */
    public RefreshStrategy refreshStrategy = new RefreshStrategy(ServiceInfoManager.getInstance());

    @Override
    public void beforeAppCreate(Application application) {
        ServiceInfoServiceImpl service = new ServiceInfoServiceImpl();
        // The provider returns the one captured instance, so every lookup gets the same object.
        ServiceLocator.getInstance().register(ServiceInfoService.class, new ServiceProvider<ServiceInfoService>() {
            @Override
            public ServiceInfoService getImpl() {
                return service;
            }
        });
        ServiceInfoContext.setAppContext(application);
    }

    public void onEvent(String event, Object... args) {
        // Other event names are ignored; a null event throws NullPointerException, as a String
        // switch does.
        switch (event) {
            case "afterLogin":
                refreshStrategy.onLogin();
                break;

            case "afterLogout":
                refreshStrategy.onLogout();
                break;
        }
    }

    @Override
    public void onPrepare() {
        LifecycleDispatcher.dispatchPrepare(this);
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
    public void afterAppCreate(Application application) {
        LifecycleDispatcher.dispatchAfterAppCreate(this, application);
    }

    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public short getPriority() {
        return 1900;
    }
}
