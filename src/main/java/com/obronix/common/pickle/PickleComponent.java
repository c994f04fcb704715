/*
 * Makes a CachePickleService available as the PickleService implementation and stores the
 * Application as the shared AppContext during beforeAppCreate. Every other lifecycle hook only
 * hands this component, plus the Application or Context where one is given, to
 * LifecycleDispatcher.
 */
package com.obronix.common.pickle;

import android.app.Application;
import android.content.Context;

import com.obronix.common.pickle.api.PickleService;

import app.lifecycle.LifecycleCallback;
import app.lifecycle.LifecycleDispatcher;
import app.startup.ServiceLocator;
import framework.module.core.provider.ProviderFactory;
import app.context2.AppContext;
import app.cache.CachePickleService;

public class PickleComponent implements LifecycleCallback {

    @Override
    public void beforeAppCreate(final Application application) {
        // The locator maps the PickleService interface to a provider built from a lambda that
        // constructs a CachePickleService; how often that lambda runs is decided by
        // ProviderFactory, not here.
        ServiceLocator.getInstance().register(PickleService.class, ProviderFactory.create(() -> new CachePickleService()));
        AppContext.setContext(application);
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
        LifecycleDispatcher.dispatchAttachBaseContext(this, context);
    }

    @Override
    public short getPriority() {
        return 1900;
    }
}
