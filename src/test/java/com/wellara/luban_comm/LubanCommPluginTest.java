package com.wellara.luban_comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.conn.LubanConnServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LubanCommPluginTest {
    private static final String RECEIVE = "inke_connection_receive_message_channel";

    private static JSONObject reply(Host host, String method, Object args) throws Exception {
        return new JSONObject((String) host.call("luban_comm", method, args).value);
    }

    private static int count(List<String> messages, String text) {
        int n = 0;
        for (String message : new ArrayList<>(messages)) {
            if (message.startsWith(RECEIVE) && message.contains(text)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void startsSendsGetsTopicMessagesOnceAndStops() throws Exception {
        Host host = new Host(null);
        LubanConnServer server = LubanConnServer.start();
        server.qosResendSeconds = 1;
        assertEquals(true, host.call("luban_comm", "init", Collections.emptyMap()).value);
        host.call(RECEIVE, "listen", null);
        assertEquals(0, reply(host, "start", Collections.singletonMap("uid", "42")).getInt("errcode"));
        assertEquals(true, host.call("luban_comm", "isAvailable", null).value);
        assertEquals(42, server.loggedIn().get(0).uid);

        JSONObject sent = reply(host, "sendMessage", Collections.singletonMap("messageMap", Collections.singletonMap("text", "hello")));
        assertEquals(0, sent.getInt("errcode"));
        assertEquals("hello", sent.getJSONObject("responseMap").getJSONObject("received").getString("text"));

        assertEquals(0, reply(host, "subscribe", Collections.singletonMap("subscribeId", "room1")).getInt("errcode"));
        assertEquals(1, server.subscribers("room1"));
        server.publish("room1", new JSONObject().put("text", "pushed"));
        long end = System.currentTimeMillis() + 3500;  // sent again every second until the client acks
        while (System.currentTimeMillis() < end) {
            host.settle();
        }
        assertEquals(1, count(host.messages, "pushed"));

        assertEquals(0, reply(host, "unsubscribe", Collections.singletonMap("subscribeId", "room1")).getInt("errcode"));
        assertEquals(0, server.subscribers("room1"));
        server.publish("room1", new JSONObject().put("text", "late"));
        host.settle();
        assertEquals(0, count(host.messages, "late"));
        assertEquals(0, reply(host, "syncHistory", Collections.singletonMap("subscribeId", "room1")).getInt("errcode"));
        assertEquals(2, count(host.messages, "pushed"));
        assertEquals(1, count(host.messages, "late"));

        assertEquals(0, reply(host, "stop", Collections.singletonMap("unbindpush", false)).getInt("errcode"));
        assertEquals(false, host.call("luban_comm", "isAvailable", null).value);
        assertFalse(reply(host, "sendMessage", Collections.singletonMap("messageMap",
                Collections.singletonMap("text", "after"))).getInt("errcode") == 0);
        assertTrue(server.received.size() > 3);
    }
}
