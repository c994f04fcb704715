package com.wellara.luban.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.conn.ConnEndpoints;
import com.talrivan.cupid.stub.conn.LubanConnServer;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Cmd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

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
    }
}
