package com.quavatro.ingkee.serviceinfo;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.SharedPreferences;

import com.quavatro.ingkee.ikenv.IKEnv;
import com.quavatro.ingkee.serviceinfo.refresh.RefreshStrategy;
import com.talrivan.cupid.stub.http.StubServer;
import com.wellara.core.network.IKNetworkManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceInfoManagerTest {

    @Test
    public void theUrlsComeFromThePresetThenFromTheServer() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        IKEnv.init(app);
        IKNetworkManager.getInstance().init(app);
        RefreshStrategy.ControllableRefreshStrategy refresh = new RefreshStrategy.ControllableRefreshStrategy();
        refresh.setEnable(false);
        ServiceInfoManager manager = ServiceInfoManager.getInstance();
        manager.init(app, IKEnv.getCurrentServiceInfoHost(), refresh);

        assertEquals("http://127.0.0.1:18080", manager.getBaseUrl());
        assertEquals("http://127.0.0.1:18080/api/v2/base/serviceinfo/info", manager.getUrl("SERVICE_INFO_V2"));
        assertEquals("", manager.getUrl("WALLET_BALANCE"));

        refresh.setEnable(true);
        SharedPreferences stored = app.getSharedPreferences("service_info_cache_127_0_0_1", 0);
        for (long end = System.currentTimeMillis() + 10000; !stored.getString("service_info_cache_127_0_0_1", "")
                .contains("WALLET_DEPOSIT") && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals("http://127.0.0.1:18080/api/v1/wallet/balance", manager.getUrl("WALLET_BALANCE"));
        assertEquals("http://127.0.0.1:18080/api/v1/wallet/deposit", manager.getUrl("WALLET_DEPOSIT"));
    }
}
