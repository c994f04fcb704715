/*
 * Runs the shared app initializer on the Application before creation completes, and passes every
 * other lifecycle step to LifecycleDispatcher with itself as the source. It reports priority 2100,
 * while the network component reports 1900.
 */
package com.obronix.common.ikbasecomponent;

import android.app.Application;
import android.content.Context;

import sdk.common.support.base.init.AppInitializer;
import app.lifecycle.LifecycleCallback;
import app.lifecycle.LifecycleDispatcher;

public class IKBaseComponent implements LifecycleCallback {

    @Override
    public void beforeAppCreate(Application application) {
        // The before-create step is the only one that does its own work here.
        AppInitializer.getInstance().init(application);
    }

    @Override
    public short getPriority() {
        return 2100;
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
    public void attachBaseContext(Context context) {
        LifecycleDispatcher.dispatchAttachBaseContext(this, context);
    }

    @Override
    public void onStart() {
        LifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onStop() {
        LifecycleDispatcher.dispatchStop(this);
    }
}
