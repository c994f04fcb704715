package com.talrivan.cupid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obronix.common.channelconfig.api.ChannelConfigService;
import com.obronix.common.network.api.NvwaNetworkService;
import com.obronix.common.pickle.api.PickleService;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.obronix.common.serviceinfo.impl.ServiceInfoServiceImpl;
import com.quavatro.ingkee.base.utils.GlobalContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.cache.CachePickleService;
import app.context.network.NetworkServiceImpl;
import app.context2.AppContext;
import app.lifecycle.LifecycleCallback;
import app.startup.ServiceLocator;
import foundation.channel.config.service.impl.ChannelConfigImpl;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theComponentsInTheAssetRegisterTheirServicesAtAppCreation() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CupidApplication);
        assertTrue(ServiceLocator.getInstance().getService(PickleService.class) instanceof CachePickleService);
        assertTrue(ServiceLocator.getInstance().getService(NvwaNetworkService.class) instanceof NetworkServiceImpl);
        assertTrue(ServiceLocator.getInstance().getService(ServiceInfoService.class) instanceof ServiceInfoServiceImpl);
        assertTrue(ServiceLocator.getInstance().getService(ChannelConfigService.class) instanceof ChannelConfigImpl);
        // one service of a kind, and the components' own start
        assertSame(ServiceLocator.getInstance().getService(PickleService.class), ServiceLocator.getInstance().get(PickleService.class));
        assertSame(app, GlobalContext.getApplication());
        assertSame(app, AppContext.getContext());
        // created from the asset, highest priority first; the ones not in the build are left out
        List<String> names = new ArrayList<>();
        for (LifecycleCallback callback : ServiceLocator.getInstance().getLifecycleCallbacks()) {
            names.add(callback.getClass().getSimpleName() + " " + callback.getPriority());
        }
        assertEquals(Arrays.asList("IKBaseComponent 2100", "ChannelConfigComponent 2000", "NetworkComponent 1900",
                "ServiceInfoComponent 1900", "PickleComponent 1900", "BaseLibComponent 1800",
                "UserComponent 1700", "NewConnectionComponent 1700", "NvwaCommonComponent 1600", "NewImComponent 1600"), names);
    }
}
