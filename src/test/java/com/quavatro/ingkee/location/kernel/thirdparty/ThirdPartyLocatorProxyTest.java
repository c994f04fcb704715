package com.quavatro.ingkee.location.kernel.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quavatro.ingkee.location.config.IKLocationConfig;
import com.quavatro.ingkee.location.listener.IKLocationUpdateListener;
import com.quavatro.ingkee.location.model.IKLocation;
import com.tencent.map.geolocation.TencentLocationManagerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLocatorProxyTest {

    @Test
    public void choosesTheKernelByApiKeysAndHandsItItsOwnKeyInACopy() throws Exception {
        IKLocationConfig config = new IKLocationConfig();
        config.apiKey = "shared-key";
        config.apiKeys = new LinkedHashMap<>();
        config.apiKeys.put("amap", "amap-key");
        config.apiKeys.put("txmap", "txmap-key");
        ThirdPartyLocatorProxy proxy = new ThirdPartyLocatorProxy();
        assertFalse(proxy.switchLocatorKernel("txmap"));

        proxy.init(RuntimeEnvironment.getApplication(), config);
        // amap is named first but not integrated: the first integrated one named is chosen
        assertEquals("txmap", proxy.getCurrentLocatorName());
        assertFalse(proxy.switchLocatorKernel("amap"));
        assertEquals("txmap", proxy.getCurrentLocatorName());

        // the kernel is started on its first request, with its own key in a copy of the config
        proxy.updateLocation("biz", new IKLocationUpdateListener() {
            @Override
            public void onLocationUpdateFailed(int i, String str) {
            }

            @Override
            public void onLocationUpdateSuccess(IKLocation location) {
            }
        });
        assertEquals("txmap-key", TencentLocationManagerOptions.getKey());
        assertEquals("shared-key", config.apiKey);
    }
}
