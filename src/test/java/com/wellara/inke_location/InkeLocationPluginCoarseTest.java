package com.wellara.inke_location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.talrivan.cupid.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

/**
 * The user granted the coarse location before the plug-in's init: a start of its own, as InkeLocationPluginTest
 * starts with no permission (a running app keeps the grants it has).
 */
@RunWith(RobolectricTestRunner.class)
public class InkeLocationPluginCoarseTest {
    private Host host;

    private Object call(String method, Object args) {
        return InkeLocationPluginTest.answer(host.call("inke_location", method, args));
    }

    @Test
    public void permissionBranchesAndTheSystemLocatorsTimeout() {
        host = new Host(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // the manager answers no permission before init
        assertEquals(false, call("hasLocationPermission", null));
        call("init", Collections.singletonMap("timeoutLimit", 1));
        assertEquals(true, call("hasLocationPermission", null));
        // the plug-in asks the Activity for the fine one; the user (the run) denies it
        assertEquals(false, call("requestLocationPermission", null));
        ShadowActivity.PermissionsRequest asked = shadowOf(host.activity).getLastRequestedPermission();
        assertEquals(5371, asked.requestCode);
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION), Arrays.asList(asked.requestedPermissions));
        // the coarse one lets the system locator ask, but no fix comes: after 3 s (its least timeout) it gives up
        assertEquals("error -600 location timeout", call("updateSystemLocation", null));
    }
}
