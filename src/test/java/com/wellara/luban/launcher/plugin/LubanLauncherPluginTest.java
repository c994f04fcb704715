package com.wellara.luban.launcher.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.conn.LubanConnServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LubanLauncherPluginTest {
    private static final String CH = "luban_launcher";

    private static Map<String, Object> channel(String groupId, String channelId, Integer importance) {
        Map<String, Object> channel = new HashMap<>();
        channel.put("groupId", groupId);
        channel.put("groupName", groupId + " group");
        channel.put("channelId", channelId);
        channel.put("channelName", channelId + " channel");
        channel.put("importance", importance);
        return channel;
    }

    @Test
    public void initCreatesTheChannelsAndSetsLuBanCommUpOnceAndOnlyWithAList() throws Exception {
        Host host = new Host(null);
        LubanConnServer server = LubanConnServer.start();
        assertTrue(((String) host.call(CH, "getPlatformVersion", null).value).startsWith("Android "));
        assertEquals(false, host.call(CH, "init", Collections.singletonMap("channels", Collections.emptyList())).value);
        assertEquals(false, host.call(CH, "init", Collections.singletonMap("channels", "chat")).value);

        Map<String, Object> incomplete = channel("im", "nameless", 3);
        incomplete.remove("channelName");
        assertEquals(true, host.call(CH, "init", Collections.singletonMap("channels", Arrays.asList(
                channel("im", "chat", NotificationManager.IMPORTANCE_HIGH), channel("im", "quiet", 6),
                channel("im", "plain", null), incomplete))).value);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("im", notifications.getNotificationChannel("chat").getGroup());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("chat").getImportance());
        // Flutter's 6 and a missing importance are Android's "unspecified"
        assertEquals(NotificationManager.IMPORTANCE_UNSPECIFIED, notifications.getNotificationChannel("quiet").getImportance());
        assertEquals(NotificationManager.IMPORTANCE_UNSPECIFIED, notifications.getNotificationChannel("plain").getImportance());
        assertNull(notifications.getNotificationChannel("nameless"));

        // LuBan comm is set up: its start logs in at the long-connection stand-in
        JSONObject started = new JSONObject((String) host.call("luban_comm", "start", Collections.singletonMap("uid", "42")).value);
        assertEquals(0, started.getInt("errcode"));
        assertEquals(42, server.loggedIn().get(0).uid);

        // a second init does nothing more
        assertEquals(true, host.call(CH, "init", Collections.singletonMap("channels",
                Collections.singletonList(channel("other", "late", 3)))).value);
        assertNull(notifications.getNotificationChannel("late"));
    }
}
