package com.wellara.luban.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.conn.ConnEndpoints;
import com.talrivan.cupid.stub.conn.LubanConnServer;
import com.talrivan.cupid.stub.http.StubServer;
import com.talrivan.cupid.stub.http.TrackerEndpoints;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Cmd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class LuBanRadarTest {

    private static int pings(LubanConnServer server) {
        int n = 0;
        for (InKeConnPacket packet : server.received) {
            if (Cmd.PING.equals(packet.cmd)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void startRunsTheDialTestsAgainstThisMachine() throws Exception {
        Host host = new Host(null);
        LubanConnServer server = LubanConnServer.start();
        host.call("luban_launcher", "setAuthStatus", true); // the user's consent: the tracker sends from now on
        host.call("inke_data_analytics", "init", Collections.singletonMap("uploadUrl", StubServer.baseUrl() + TrackerEndpoints.UPLOAD));
        host.call("luban_comm", "init", Collections.emptyMap());
        host.call("luban_comm", "start", Collections.singletonMap("uid", "42"));
        long end = System.currentTimeMillis() + 20000;
        while ((pings(server) == 0 || ConnEndpoints.radarPings.isEmpty()) && System.currentTimeMillis() < end) {
            host.settle();
        }
        // TCP ping: its own connection, handshake and login, then a PING of the configured 64 bytes
        assertEquals(1, pings(server));
        assertTrue(server.loggedIn().size() >= 1);
        // HTTP ping: the configured 64-byte body
        assertEquals(Collections.singletonList(64), ConnEndpoints.radarPings);
        // and each dial test is reported through the tracker
        Set<String> modes = new TreeSet<>();
        end = System.currentTimeMillis() + 30000;
        while (modes.size() < 4 && System.currentTimeMillis() < end) {
            host.settle();
            for (JSONObject event : TrackerEndpoints.events()) {
                if ("luban_dial_radar".equals(event.optString("md_eid"))) {
                    modes.add(event.getJSONObject("md_einfo").getString("mode"));
                }
            }
        }
        assertEquals("[httpping, icmpping, tcpping, tracert]", modes.toString());
    }
}
