package com.obronix.common.core.common_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.conn.LubanConnServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CommonPluginTest {
    private static final String CH = "com.wellara.nvwa/common_plugin";
    private static final String NEW_MSG = "nw_common_plugin_new_message_channel";

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static void pass(Host host, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            host.settle();
        }
    }

    static int count(List<String> messages, String prefix, String text) {
        int n = 0;
        for (String message : new ArrayList<>(messages)) {
            n += message.startsWith(prefix) && message.contains(text) ? 1 : 0;
        }
        return n;
    }

    /** Build, then log in, as the app's Dart side does; the connection is up when this returns. */
    static Host loggedIn(LubanConnServer server) {
        Host host = new Host(null);
        String stub = "http://127.0.0.1:18080";
        assertTrue(String.valueOf(host.call(CH, "build", map("appKey", "cupid", "session", 1, "cv", "1.0.0",
                "host", stub, "testHost", stub, "isPublicEnv", 1)).value).contains("dm_error"));
        pass(host, 1500);  // the connection config comes a second after build
        host.call(NEW_MSG, "listen", null);
        host.call(CH, "userDidLogin", map("userID", "42", "session", "s42"));
        pass(host, 1000);
        return host;
    }

    @Test
    public void logsInGetsTopicMessagesSendsSyncsAndLogsOut() throws Exception {
        LubanConnServer server = LubanConnServer.start();
        Host host = loggedIn(server);
        assertEquals(true, host.call(CH, "isAvailable", null).value);
        assertEquals(42, server.loggedIn().get(0).uid);

        host.call(CH, "subscribe", map("subscribeId", "room1"));
        assertEquals(1, server.subscribers("room1"));
        server.publish("room1", new JSONObject().put("text", "pushed"));
        host.settle();
        assertEquals(1, count(host.messages, NEW_MSG, "pushed"));

        // another user (on the newer stack) sends the room a message of two entries: each entry reaches the event
        // channel once, and an observer of one event and entry type gets its entry live, unwrapped as the history's
        host.call(CH, "registerMsgObserver", map("ev", "room_msg", "tp", "gift", "callbackId", "gifts"));
        host.call("luban_comm", "init", new HashMap<>());
        host.call("luban_comm", "start", map("uid", "43"));
        host.call("luban_comm", "sendMessage", map("messageMap", map("liveid", "room1", "b", map("ev", "room_msg"),
                "ms", Arrays.asList(map("tp", "chat", "text", "hello"), map("tp", "gift", "gift", "rose")))));
        host.call("luban_comm", "stop", map("unbindpush", false));
        assertEquals(1, count(host.messages, NEW_MSG, "\"hello\""));
        assertEquals(1, count(host.messages, NEW_MSG, "\"rose\""));
        assertEquals(0, count(host.messages, NEW_MSG, "bus_buf"));
        assertEquals(1, count(host.messages, CH + " onNewMsgCallback {\"callbackId\":\"gifts\"", "rose"));
        assertEquals(0, count(host.messages, CH + " onNewMsgCallback {\"callbackId\":\"gifts\"", "hello"));

        host.call(CH, "sendMessage", map("message", map("text", "hello"), "messageId", "m1", "needCallback", true));
        assertEquals(1, count(host.messages, CH + " onSendMsgCallback", "\"code\":0"));
        host.call(CH, "syncHistory", map("subscribeId", "room1"));
        assertEquals(2, count(host.messages, NEW_MSG, "pushed"));

        host.call(CH, "unSubscribe", map("subscribeId", "room1"));
        assertEquals(0, server.subscribers("room1"));
        host.call(CH, "userDidLogout", null);
        assertEquals(false, host.call(CH, "isAvailable", null).value);
    }
}
