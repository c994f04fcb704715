package com.wellara.inke_data_analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.tracker.checksum.ChecksumUtils;
import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.http.StubServer;
import com.talrivan.cupid.stub.http.TrackerEndpoints;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class InkeDataAnalyticsPluginTest {

    /** The event of that id once it has reached the tracker endpoint of the server stand-in (a batch: 20 s at most). */
    public static JSONObject arrived(String eid) throws InterruptedException {
        return arrived(eid, einfo -> true);
    }

    /** The first such event whose md_einfo matches. */
    public static JSONObject arrived(String eid, Predicate<JSONObject> einfo) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (JSONObject event : TrackerEndpoints.events()) {
                if (eid.equals(event.optString("md_eid")) && einfo.test(event.optJSONObject("md_einfo"))) {
                    return event;
                }
            }
        }
        throw new AssertionError("no event " + eid + " in " + TrackerEndpoints.events());
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    public void eventsReachTheTrackerEndpointWithTheirFieldsAndTheAtomParameters() throws Exception {
        Host host = new Host(null);
        host.call("luban_launcher", "setAuthStatus", true); // the user's consent: the tracker sends from now on
        // what the app's start and sign-in put in the atom
        AtomManager.getInstance().getAtomBuilder().setCv("1.0.0_Android").setUidSid("1001", "s1").build();
        assertEquals(true, host.call("inke_data_analytics", "init",
                map("uploadUrl", StubServer.baseUrl() + TrackerEndpoints.UPLOAD)).value);

        assertEquals(true, host.call("inke_data_analytics", "track",
                map("eid", "room_enter", "etype", "action", "isRealTime", true, "room", "42")).value);
        assertEquals(true, host.call("inke_data_analytics", "trackWith", map("eid", "gift_send", "etype", "click",
                "einfo", Collections.singletonMap("gift", "rose"), "isRealTime", true, "priority", 1)).value);
        // without its event id: track sends it under "null", trackWith refuses it
        assertEquals(true, host.call("inke_data_analytics", "track", map("etype", "action", "isRealTime", true)).value);
        Host.Reply refused = host.call("inke_data_analytics", "trackWith", map("etype", "click"));
        assertEquals("error", refused.kind);
        assertEquals("eid==null, 该参数必须非空", refused.message);

        JSONObject roomEnter = arrived("room_enter");
        assertEquals("42", roomEnter.getJSONObject("md_einfo").getString("room"));
        assertEquals("action", roomEnter.getString("md_etype"));
        assertEquals("1001", roomEnter.getString("md_userid"));
        JSONObject query = roomEnter.getJSONObject("query");
        assertEquals("3", query.getString("md_priority"));
        assertEquals("1.0.0_Android", query.getString("cv"));
        assertEquals("1001", query.getString("uid"));
        assertTrue(query.toString(), query.getString("osversion").startsWith("android_") && query.has("ua"));
        assertEquals(ChecksumUtils.buildChecksum(Long.parseLong(roomEnter.getString("md_etime")), "1001",
                roomEnter.getString("md_session")), roomEnter.getString("md_chk"));

        JSONObject giftSend = arrived("gift_send");
        assertEquals("rose", giftSend.getJSONObject("md_einfo").getString("gift"));
        assertEquals("1", giftSend.getJSONObject("query").getString("md_priority"));
        assertEquals(roomEnter.getString("md_session"), giftSend.getString("md_session"));
        assertEquals("action", arrived("null").getString("md_etype"));
    }
}
