package com.wellara.inke_location_txmap_kernel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.talrivan.cupid.example.Host;
import com.tencent.map.geolocation.TencentLocationManagerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InkeLocationTxmapKernelPluginTest {

    @Test
    public void handsTheManifestKeyToTheTencentKernelWhichThenLocates() throws Exception {
        Host host = new Host(null);
        assertEquals("cupid-txmap-key", TencentLocationManagerOptions.getKey());
        assertEquals("notImplemented", host.call("inke_location_txmap_kernel", "apiKey", null).kind);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.call("inke_location", "init", Collections.singletonMap("timeoutLimit", 1));
        assertEquals(true, host.call("inke_location", "switchThirdPartLocationService", Collections.singletonMap("service", "txmap")).value);
        // no fix comes in the time the app gives: the request fails, and the next one locates
        Host.Reply late = host.call("inke_location", "updateLocation", null);
        assertEquals("error", late.kind);
        assertEquals("-600", late.value);
        host.callLine("host fix {\"latitude\": 39.9042, \"longitude\": 116.4074}");
        Map<?, ?> located = (Map<?, ?>) host.call("inke_location", "updateLocation", null).value;
        assertEquals("39.9042", located.get("latitude"));
        assertEquals("txmap", located.get("locationSource"));
    }
}
