package com.quavatro.ingkee.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.model.TrackerPriority;
import com.quavatro.ingkee.tracker.storage.TrackerDataPersistenceStrategy;
import com.quavatro.ingkee.tracker.storage.TrackerDataStorageTrimStrategy;
import com.quavatro.ingkee.tracker.storage.base.KVChunk;
import com.quavatro.ingkee.tracker.storage.base.TrackerDataStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.HashMap;

import okhttp3.OkHttpClient;

/** The storage rules of the tracker pipeline: a zone by priority and send state, batches, trimming by size. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the tracker alone, with its own config: not the app's start
public class TrackerStorageTest {

    /** Waits until the storage of that priority has its MMKV file. */
    static TrackerDataStorage loaded(TrackerPriority priority) {
        TrackerDataStorage storage = Trackers.getInstance().getTrackerDataPersistenceStrategy().decideStorage(priority);
        long end = System.currentTimeMillis() + 5000;
        while (storage.getActualFileName().isEmpty() && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        return storage;
    }

    private static TrackerData[] events(int from, int count) {
        TrackerData[] events = new TrackerData[count];
        for (int i = 0; i < count; i++) {
            events[i] = new TrackerData();
            events[i].md_eid = "e" + (from + i);
            events[i].md_einfo = Collections.singletonMap("pad", new String(new char[200]).replace('\0', 'x'));
        }
        return events;
    }

    @Test
    public void zonesBatchesAndTrimming() {
        Application app = RuntimeEnvironment.getApplication();
        Trackers.getInstance().setEnable(false); // nothing is sent: the zones stay as the test fills them
        Trackers.getInstance().init(app, new Config());
        TrackerDataPersistenceStrategy persistence = Trackers.getInstance().getTrackerDataPersistenceStrategy();

        // no send has succeeded yet: past 200 events in the normal zone, new ones go to the accumulation zone
        TrackerDataStorage storage = loaded(TrackerPriority.Important);
        assertSame(storage.getNormalStorageZone(), persistence.decideStorageZone(TrackerPriority.Important));
        storage.getNormalStorageZone().add(events(0, 201));
        assertSame(storage.getAccumulationZone(), persistence.decideStorageZone(TrackerPriority.Important));
        storage.getAccumulationZone().add(events(1000, 250));
        assertEquals(0, persistence.decideStorage(TrackerPriority.Core).getNormalStorageZone().count());

        // a batch takes the whole normal zone and the newest 200 accumulated events
        KVChunk[] batch = persistence.isolateNewestTrackerData(TrackerPriority.Important);
        assertEquals(201, batch[0].count());
        String accumulated = batch[1].getAllValues().toString();
        assertEquals(200, batch[1].count());
        assertTrue(accumulated.contains("\"e1249\"") && accumulated.contains("\"e1050\""));
        assertFalse(accumulated.contains("\"e1049\""));
        assertEquals(0, storage.getNormalStorageZone().count());
        assertEquals(50, storage.getAccumulationZone().count());

        // a file past its expected size loses the oldest accumulated events first
        TrackerDataStorageTrimStrategy trim = Trackers.getInstance().getTrackerDataStorageTrimStrategy();
        storage = loaded(TrackerPriority.Normal);
        storage.getNormalStorageZone().add(events(0, 2));
        assertFalse(trim.trim(storage));
        storage.getAccumulationZone().add(events(100, 40));
        assertTrue(storage.getActualFileSize() > Config.FILE_SIZE);
        assertTrue(trim.trim(storage));
        assertTrue(storage.getActualFileSize() <= Config.FILE_SIZE);
        assertEquals(2, storage.getNormalStorageZone().count());
        String left = storage.getAccumulationZone().getAllValues().toString();
        assertEquals(19, storage.getAccumulationZone().count());
        assertTrue(left.contains("\"e139\"") && !left.contains("\"e120\""));
    }

    static class Config implements TrackerConfig {
        static final long FILE_SIZE = 8192;

        @Override public String getCv() { return "1.0"; }
        @Override public String getLc() { return ""; }
        @Override public String getUid() { return "1001"; }
        @Override public String getCC() { return ""; }
        @Override public String getDevi() { return ""; }
        @Override public String getSmid() { return ""; }
        @Override public String getOaid() { return ""; }
        @Override public String getNdid() { return ""; }
        @Override public HashMap<String, String> getExtras() { return null; }
        @Override public String getLogId() { return ""; }
        @Override public String getSourceInfo() { return ""; }
        @Override public boolean isDebuggable() { return false; }
        @Override public String getUploadUrl() { return "http://127.0.0.1:9/upload"; }
        @Override public int getRetryInterval() { return 600; }
        @Override public OkHttpClient getOkHttpClient() { return null; }
        @Override public long getExceptedSingleFileSize() { return FILE_SIZE; }
    }
}
