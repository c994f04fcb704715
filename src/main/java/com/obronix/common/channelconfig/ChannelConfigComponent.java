/*
 * Before the application is created, builds one channel configuration from the Application,
 * registers it with the service locator under ChannelConfigService, and passes its licence id,
 * channel code and client version to the AtomManager builder. The remaining lifecycle hooks each
 * hand this component to the matching LifecycleDispatcher method.
 */
package com.obronix.common.channelconfig;

import android.app.Application;
import android.content.Context;

import com.quavatro.ingkee.atom.AtomManager;
import com.obronix.common.channelconfig.api.ChannelConfigService;

import foundation.channel.config.service.ChannelConfigProvider;
import foundation.channel.config.service.impl.ChannelConfigImpl;
import app.lifecycle.LifecycleCallback;
import app.lifecycle.LifecycleDispatcher;
import framework.module.core.provider.ProviderFactory;
import app.startup.ServiceLocator;

public class ChannelConfigComponent implements LifecycleCallback {

    @Override
    public void beforeAppCreate(Application application) {
        // One instance serves both steps, so the registered service and the values given to the
        // atom builder come from the same configuration.
        ChannelConfigImpl impl = new ChannelConfigImpl(application);
        ServiceLocator.getInstance().register(ChannelConfigService.class, ProviderFactory.create(new ChannelConfigProvider(impl)));
        AtomManager.getInstance().getAtomBuilder()
                .setLc(impl.getLicenceId())
                .setCc(impl.getChannelCode())
                .setCv(impl.getClientVersion())
                .build();
    }

    /**
     * Returns the argument unchanged; this compiles only because ChannelConfigImpl is assignable
     * to ChannelConfigService.
     */
    public static ChannelConfigService asChannelConfigService(ChannelConfigImpl shareService) {
        return shareService;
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
    public void attachBaseContext(Context base) {
        LifecycleDispatcher.dispatchAttachBaseContext(this, base);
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
        return 2000;
    }
}
