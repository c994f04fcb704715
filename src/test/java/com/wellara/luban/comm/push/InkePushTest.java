package com.wellara.luban.comm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.conn.LubanConnServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InkePushTest {
    static final String PASSTHROUGH = "inke_push_channel_passthrough";
    static final String NOTIFICATION = "inke_push_channel_notification";

    /** An InKe push as the server sends it: a notification when it has an alert, its payload a JSON text. */
    public static JSONObject push(String taskId, String title) throws Exception {
        JSONObject body = new JSONObject().put("channel_id", "news")
                .put("payload", new JSONObject().put("taskid", taskId).put("link", "room-" + taskId).toString());
        if (title != null) {
            body.put("aps", new JSONObject().put("alert", new JSONObject().put("title", title).put("body", "come in")));
        }
        return new JSONObject().put("agg_type", "room").put("body", body);
    }

    public static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    public static int count(Host host, String channel, String text) {
        int n = 0;
        for (String message : new ArrayList<>(host.messages)) {
            n += message.startsWith(channel + " success") && message.contains(text) ? 1 : 0;
        }
        return n;
    }

    /** The app started, the channels configured and the connection logged in as uid 42. */
    public static Host started(LubanConnServer server) throws Exception {
        Host host = new Host(null);
        host.callLine("host launcher");
        Map<String, Object> channel = new HashMap<>();
        channel.put("groupId", "g");
        channel.put("groupName", "Group");
        channel.put("channelId", "news");
        channel.put("channelName", "News");
        channel.put("importance", 4);
        host.call("luban_comm", "configNotificationChannels", Collections.singletonMap("channels", Collections.singletonList(channel)));
        host.call("luban_comm", "init", Collections.emptyMap());
        host.call(PASSTHROUGH, "listen", null);
        host.call("luban_comm", "start", Collections.singletonMap("uid", "42"));
        assertEquals(42, server.loggedIn().get(0).uid);
        return host;
    }

    @Test
    public void aPushIsPassedThroughInTheForegroundAndNotifiedInTheBackground() throws Exception {
        LubanConnServer server = LubanConnServer.start();
        Host host = started(server);
        host.call(NOTIFICATION, "listen", null);

        server.push(42, push("t1", "Hello"));
        host.settle();
        assertEquals(1, count(host, PASSTHROUGH, "room-t1"));
        assertEquals(0, notifications().size());

        host.callLine("host background true");
        server.push(42, push("t2", "Hello"));
        host.settle();
        assertEquals(1, notifications().size());
        Notification shown = notifications().get(0);
        assertEquals("news", shown.getChannelId());
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
        assertEquals(0, count(host, PASSTHROUGH, "room-t2"));

        host.callLine("host openNotification");
        assertEquals(1, count(host, NOTIFICATION, "room-t2"));
        assertEquals(Collections.singletonList("com.talrivan.cupid.MainActivity"), host.launched);
    }
}
