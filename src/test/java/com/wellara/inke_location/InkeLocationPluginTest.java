package com.wellara.inke_location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;

import com.talrivan.cupid.example.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InkeLocationPluginTest {
    private Host host;

    @Before
    public void start() {
        host = new Host(null);
    }

    private Object call(String method, Object args) {
        return answer(host.call("inke_location", method, args));
    }

    /** A reply as the tests compare it: the value of a success, else kind, code and details. */
    static Object answer(Host.Reply reply) {
        return reply.kind.equals("success") ? reply.value : reply.kind + " " + reply.value + " " + reply.details;
    }

    private void fix(double latitude, double longitude) throws Exception {
        host.callLine("host fix {\"latitude\": " + latitude + ", \"longitude\": " + longitude + "}");
    }

    /**
     * The app's one start goes through the cases in an order the app allows: no permission first, the location
     * service off before any fix is located (a located fix is answered again for 30 s), then the kernels and the fix.
     */
    @Test
    public void answersPermissionServiceKernelsAndTheFixOfTheRun() throws Exception {
        assertEquals(true, call("init", Collections.singletonMap("timeoutLimit", 1)));
        assertEquals(false, call("hasLocationPermission", null));
        assertEquals(false, call("requestLocationPermission", null));
        assertEquals("error -20200 \u6ca1\u6709\u5b9a\u4f4d\u6743\u9650", call("updateSystemLocation", null));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(true, call("hasLocationPermission", null));
        assertEquals(true, call("requestLocationPermission", null));

        // with the location service off no locator gets the fix
        assertEquals(true, call("isLocationServiceEnable", null));
        fix(22.5431, 114.0579);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(false);
        assertEquals(false, call("isLocationServiceEnable", null));
        assertEquals("error 3 location provider disabled", call("updateLocation", null));
        assertEquals("error -600 location timeout", call("updateSystemLocation", null));
        shadowOf(lm).setLocationEnabled(true);

        assertEquals(Collections.singletonList("txmap"), call("availableThirdPartLocationService", null));
        assertEquals("txmap", call("currentThirdPartLocationService", null));
        assertEquals(false, call("switchThirdPartLocationService", Collections.singletonMap("service", "amap")));
        assertEquals(true, call("switchThirdPartLocationService", Collections.singletonMap("service", "txmap")));

        Map<?, ?> located = (Map<?, ?>) call("updateLocation", null);
        assertEquals(Arrays.asList("22.5431", "114.0579", "txmap"),
                Arrays.asList(located.get("latitude"), located.get("longitude"), located.get("locationSource")));
        assertEquals(located, call("location", null));
        // a fix younger than the effective time (30 s) is answered again without locating
        fix(31.2304, 121.4737);
        assertEquals(located, call("updateLocation", null));
        Map<?, ?> system = (Map<?, ?>) call("updateSystemLocation", null);
        assertEquals(Arrays.asList("31.2304", "121.4737", "system"),
                Arrays.asList(system.get("latitude"), system.get("longitude"), system.get("locationSource")));

        assertEquals(true, call("setLocationEnable", false));
        Map<?, ?> denied = (Map<?, ?>) call("location", null);
        assertEquals(Arrays.asList("200", "200"), Arrays.asList(denied.get("latitude"), denied.get("longitude")));
        assertEquals("error 503 user denied!", call("updateLocation", null));
        assertEquals(true, call("setLocationEnable", true));
        assertEquals(located, call("location", null));
    }
}
