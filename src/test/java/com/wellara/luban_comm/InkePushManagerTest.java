package com.wellara.luban_comm;

import static org.junit.Assert.assertEquals;

import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.conn.LubanConnServer;
import com.wellara.luban.comm.push.InkePushTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InkePushManagerTest {
    private static final String NOTIFICATION = "inke_push_channel_notification";

    @Test
    public void aNotificationOpenedBeforeFlutterListensIsKeptForItAndTheAppLaunched() throws Exception {
        LubanConnServer server = LubanConnServer.start();
        Host host = InkePushTest.started(server);
        host.callLine("host background true");
        server.push(42, InkePushTest.push("t3", "Later"));
        host.settle();
        host.callLine("host openNotification");
        assertEquals(1, InkePushManager.getInstance().getCacheMsg().size());
        assertEquals(Collections.singletonList("com.talrivan.cupid.MainActivity"), host.launched);

        host.call(NOTIFICATION, "listen", null);
        assertEquals(1, InkePushTest.count(host, NOTIFICATION, "room-t3"));
        assertEquals(0, InkePushManager.getInstance().getCacheMsg().size());
    }
}
