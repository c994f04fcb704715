package com.wellara.luban.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.quavatro.ingkee.tracker.Trackers;
import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.http.StubServer;
import com.talrivan.cupid.stub.http.TrackerEndpoints;
import com.wellara.inke_data_analytics.InkeDataAnalyticsPluginTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** What the launcher's start holds back until the user consents (a class of its own: the SDKs are process-wide). */
@RunWith(RobolectricTestRunner.class)
public class LBLauncherTest {
    private static final String CH = "luban_launcher";

    @Test
    public void theSdksHoldBackUntilTheUsersConsentAndTheStartRunsOnce() throws Exception {
        Host host = new Host(null);
        StubServer.start();
        Map<String, Object> event = new HashMap<>();
        event.put("eid", "before_consent");
        event.put("etype", "action");
        event.put("isRealTime", true);
        host.call("inke_data_analytics", "track", event);
        host.settle();
        Thread.sleep(1000);
        // nothing sent, and the service-info directory not refreshed: the tracker's upload key is only the server's
        assertTrue(TrackerEndpoints.events().toString(), TrackerEndpoints.events().isEmpty());
        assertEquals("", ServiceInfoManager.getInstance().getUrl("CLIENT_LOG_UPLOAD"));

        assertEquals(false, host.call(CH, "setAuthStatus", "yes").value);
        assertEquals(true, host.call(CH, "setAuthStatus", true).value);
        // held events go with the next batch after the consent (the first is 20 s after the start)
        assertEquals("action", InkeDataAnalyticsPluginTest.arrived("before_consent").getString("md_etype"));
        assertEquals(StubServer.baseUrl() + TrackerEndpoints.UPLOAD, ServiceInfoManager.getInstance().getUrl("CLIENT_LOG_UPLOAD"));

        // the start's set-up runs once: a second call does not hold the tracker back again
        LBLauncher.getInstance().initBeforeAppCreated(RuntimeEnvironment.getApplication());
        assertTrue(Trackers.getInstance().mEnable);
    }
}
