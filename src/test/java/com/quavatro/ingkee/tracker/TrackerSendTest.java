package com.quavatro.ingkee.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.tracker.model.TrackerPriority;
import com.quavatro.ingkee.tracker.storage.base.TrackerDataStorage;
import com.talrivan.cupid.stub.http.StubServer;
import com.talrivan.cupid.stub.http.TrackerEndpoints;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Sending: nothing leaves while sending is off; once on, the kept events go out in one request per priority. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the tracker alone, with its own config: not the app's start
public class TrackerSendTest {

    @Test
    public void keptEventsGoOutByPriorityOnceSendingIsOn() throws Exception {
        StubServer.start();
        TrackerStorageTest.Config config = new TrackerStorageTest.Config() {
            @Override
            public String getUploadUrl() {
                return StubServer.baseUrl() + TrackerEndpoints.UPLOAD;
            }
        };
        Trackers trackers = Trackers.getInstance();
        trackers.setEnable(false); // as before the user's consent
        trackers.init(RuntimeEnvironment.getApplication(), config);
        // an event picks its zone when sent: wait, as the app's later events do, until the storages have loaded
        for (TrackerPriority priority : trackers.getTrackerDataPersistenceStrategy().getAllTrackerDataStorages().keySet()) {
            TrackerStorageTest.loaded(priority);
        }
        Map<String, String> einfo = Collections.singletonMap("k", "v");
        trackers.sendTrackData(einfo, "core_1", "action", false, TrackerPriority.Core, false);
        trackers.sendTrackData(einfo, "normal_1", "action", false, TrackerPriority.Normal, false);
        trackers.sendTrackData(einfo, "normal_2", "action", true, TrackerPriority.Normal, false); // real-time, but off
        // the events are kept by the storage's own thread: wait until all three stand in the zones the sender reads
        long kept = 0;
        for (long end = System.currentTimeMillis() + 10000; kept < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            kept = 0;
            for (TrackerDataStorage storage : trackers.getTrackerDataPersistenceStrategy().getAllTrackerDataStorages().values()) {
                kept += storage.getNormalStorageZone().count() + storage.getAccumulationZone().count();
            }
        }
        assertEquals(3, kept);
        assertTrue(TrackerEndpoints.events().isEmpty());

        trackers.setEnable(true);
        Map<String, JSONObject> byEid = new HashMap<>();
        for (long end = System.currentTimeMillis() + 10000; byEid.size() < 3 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            List<JSONObject> events = TrackerEndpoints.events();
            for (JSONObject event : events) {
                byEid.put(event.getString("md_eid"), event.getJSONObject("query"));
            }
        }
        assertEquals(byEid.toString(), 3, byEid.size());
        assertEquals("1", byEid.get("core_1").getString("md_priority"));
        assertEquals("3", byEid.get("normal_1").getString("md_priority"));
        // the two normal events went in one request (seq counts the requests)
        assertEquals(byEid.get("normal_1").getString("seq"), byEid.get("normal_2").getString("seq"));
        assertTrue(!byEid.get("core_1").getString("seq").equals(byEid.get("normal_1").getString("seq")));
    }
}
