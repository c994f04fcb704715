package com.obronix.common.serviceinfo;

import static org.junit.Assert.assertEquals;

import com.obronix.common.serviceinfo.api.ServiceInfoService;
import com.quavatro.ingkee.ikenv.IKEnv;
import com.talrivan.cupid.stub.http.ServiceInfoEndpoint;
import com.talrivan.cupid.stub.http.StubServer;
import com.wellara.core.network.IKNetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.startup.ServiceLocator;

@RunWith(RobolectricTestRunner.class)
public class ServiceInfoServiceTest {

    @Test
    public void aKeyResolvesFromTheAssetThenFromTheServersRefresh() throws Exception {
        StubServer.start();
        IKEnv.init(RuntimeEnvironment.getApplication());
        IKNetworkManager.getInstance().init(RuntimeEnvironment.getApplication());
        ServiceInfoService service = ServiceLocator.getInstance().getService(ServiceInfoService.class);
        // the built-in list: paths, relative to the host given at init
        assertEquals(ServiceInfoEndpoint.PATH, service.getUrl("SERVICE_INFO_V2"));
        assertEquals("/api/v1/account/phone/login", service.getUrl("ACCOUNT_PHONE_LOGIN"));
        assertEquals("", service.getUrl("WALLET_BALANCE"));

        String host = StubServer.baseUrl();
        service.init("app-key", host + ServiceInfoEndpoint.PATH, "", host, "", 0);
        assertEquals("app-key", service.getAppkey());
        for (long end = System.currentTimeMillis() + 10000; service.getUrl("WALLET_BALANCE").isEmpty()
                && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // the server's list, over the built-in one; keys only the built-in list has stay
        assertEquals(host + "/api/v1/wallet/balance", service.getUrl("WALLET_BALANCE"));
        assertEquals(host + ServiceInfoEndpoint.PATH, service.getUrl("SERVICE_INFO_V2"));
        assertEquals(host + "/api/v1/account/phone/login", service.getUrl("ACCOUNT_PHONE_LOGIN"));
    }
}
