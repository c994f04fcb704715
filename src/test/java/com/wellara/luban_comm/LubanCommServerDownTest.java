package com.wellara.luban_comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.conn.ConnEndpoints;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LubanCommServerDownTest {

    private static int connectFailures() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg != null && item.msg.contains("connect failed, try to reconnect")) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void startRetriesWithBackoffAndStaysUnavailable() throws Exception {
        // the config names a port where nothing listens
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        ConnEndpoints.connAddress = "127.0.0.1:" + free.getLocalPort();
        free.close();
        try {
            Host host = new Host(null);
            host.call("luban_comm", "init", Collections.emptyMap());
            JSONObject start = new JSONObject((String) host.call("luban_comm", "start", Collections.singletonMap("uid", "7")).value);
            assertNotEquals(0, start.getInt("errcode"));
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                host.settle();
            }
            assertEquals(false, host.call("luban_comm", "isAvailable", null).value);
            // retried after 400 ms, 600 ms, 900 ms, 1.35 s, 2 s (and the 1 s keep-alive check): a few, not a storm
            int failures = connectFailures();
            assertTrue("connect failures: " + failures, failures >= 3 && failures <= 15);
        } finally {
            ConnEndpoints.connAddress = null;
        }
    }
}
