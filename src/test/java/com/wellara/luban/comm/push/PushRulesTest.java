package com.wellara.luban.comm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.wellara.luban.comm.push.exception.NotificationConfigException;
import com.wellara.luban.comm.push.handler.notification.NotificationHandler;
import com.wellara.luban.comm.push.handler.passthrough.PassThroughHandler;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.platform.inke.InKePushLoader;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> received = new ArrayList<>();
    private final List<String> opened = new ArrayList<>();
    private final PushListener listener = new PushListener() {
        @Override
        public void onReceive(Context context, int deviceType, JSONObject msg) {
            received.add(deviceType + " " + msg.optString("taskid"));
        }

        @Override
        public void onNotification(Context context, int deviceType, String link) {
            opened.add(deviceType + " " + link);
        }
    };

    @Before
    public void listen() {
        PushFacade.getInstance().registerPushListener(listener);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel("news", "News", NotificationManager.IMPORTANCE_HIGH));
    }

    @After
    public void stop() {
        PushFacade.getInstance().unRegisterPushListener(listener);
        PushLog.setDebug(false);
    }

    private void inBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        process.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private int notifications() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
    }

    @Test
    public void anInkePushIsPassedThroughOrNotifiedByItsShapeAndTheAppsState() throws Exception {
        InKePushLoader loader = new InKePushLoader(app);
        loader.onNewMsg(new JSONObject().put("taskid", "bare"));
        loader.onNewMsg(InkePushTest.push("fg", "Hello"));
        inBackground(true);
        loader.onNewMsg(InkePushTest.push("bg", "Hello"));
        loader.onNewMsg(InkePushTest.push("silent", null));
        assertEquals(1, notifications());
        assertEquals(List.of("6 bare", "6 fg", "6 silent"), received);

        NotificationHandler.handle(app, 6, "{\"taskid\":\"bg\",\"link\":\"room-bg\"}");
        NotificationHandler.handle(app, 6, "{\"taskid\":\"nolink\"}");
        assertEquals(List.of("6 room-bg"), opened);
    }

    @Test
    public void aPassThroughIsDeliveredOncePerTaskWhicheverChannelBringsIt() {
        PassThroughHandler.handle(app, 6, "{\"taskid\":\"once\"}");
        PassThroughHandler.handle(app, 3, "{\"taskid\":\"once\"}");
        PassThroughHandler.handle(app, 6, "{\"text\":\"no task\"}");
        PassThroughHandler.handle(app, 8, "not json");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("6 once"), received);
    }

    @Test
    public void theNotificationGoesOnTheChannelTheMessageNames() throws Exception {
        inBackground(true);
        JSONObject elsewhere = InkePushTest.push("other", "Hi");
        elsewhere.getJSONObject("body").put("channel_id", "nowhere");
        PushLog.setDebug(true);
        try {
            new InKePushLoader(app).onNewMsg(elsewhere);
            fail("a channel the app did not configure is refused in debug");
        } catch (NotificationConfigException expected) {
            assertTrue(expected.getMessage().contains("nowhere"));
        }
        PushLog.setDebug(false);
        InKePushLoader loader = new InKePushLoader(app);
        loader.onNewMsg(elsewhere);
        loader.onNewMsg(InkePushTest.push("here", "Hi"));
        assertEquals(2, notifications());
        List<String> channels = new ArrayList<>();
        for (android.app.Notification shown : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            channels.add(shown.getChannelId());
        }
        assertEquals(List.of("nowhere", "news"), channels);
    }
}
