package com.wellara.luban.comm.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.conn.msg.ConnMsgReceiver;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.msgcenter.MessageCenter;
import com.wellara.luban.comm.conn.core.rsa.InKeRsaManager;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.extend.send.Msg;
import com.wellara.luban.comm.conn.extend.send.SendEx;
import com.wellara.luban.comm.conn.subscribe.Subscriber;
import com.wellara.luban.comm.facade.config.DefaultConnFactory;
import com.wellara.luban.comm.facade.config.IpManager;
import com.talrivan.cupid.stub.conn.LubanConnServer;

import net.selvarel.RsaUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** The conn core against the long-connection stand-in: handshake (RSA, RC4), login, send/ack, topics, QoS. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the reconnect test last: once, a fresh manager's login after it timed out in CI
public class ConnProtocolTest {
    private LubanConnServer server;
    private ConnManager manager;
    private final List<String> received = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new LubanConnServer();
        server.qosResendSeconds = 1;
        Application app = RuntimeEnvironment.getApplication();
        new InKeRsaManager(app).setPublicKey(new RsaKey(LubanConnServer.PUBLIC_ID, RsaUtil.rotateLetters(server.publicKeyBase64(), true)));
        ConfigurationManager.getInstance().init(app);
        ConnectionConfiguration config = new ConnectionConfiguration();
        config.connFactory = new DefaultConnFactory();
        config.rsaManager = new InKeRsaManager(app);
        config.atomInfoProvider = () -> new JSONObject();
        config.apkSession = UInt32.of(1);
        config.qosMsgAckIntervalInSecond = 2;
        config.heartbeatPeriodInSec = 1;
        config.logDelegate = new ConnLog.DefaultDelegate();
        ConfigurationManager.getInstance().configure(config);
        IpManager.updateUaRemoteHost(Collections.singletonList(new ConnSocketAddress(server.host(), server.port())));
        MessageCenter center = new MessageCenter();
        center.addMsgObserver(json -> received.add(json.toString()));
        manager = new ConnManager(config.connFactory, null, Collections.<ConnMsgReceiver>singletonList(center), null);
        CompletableFuture<JSONObject> login = new CompletableFuture<>();
        manager.connect(UInt64.of(42), callback(login), null);
        assertEquals("gid-1", await(login, 30).getJSONObject("bus_buf").getString("gid"));
    }

    @After
    public void tearDown() {
        manager.shutdown();
        server.close();
    }

    /** Waits, running the main looper: under Robolectric the clock the code reads (SystemClock) moves with it. */
    static <T> T await(CompletableFuture<T> future, long seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000;
        while (!future.isDone() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return future.get(1, TimeUnit.SECONDS);
    }

    static void await(java.util.function.BooleanSupplier condition, long seconds) throws Exception {
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        Thread watcher = new Thread(() -> {
            while (!condition.getAsBoolean()) {
                try { Thread.sleep(20); } catch (InterruptedException e) { return; }
            }
            done.complete(true);
        });
        watcher.start();
        try {
            await(done, seconds);
        } finally {
            watcher.interrupt();
        }
    }

    private static Callback callback(CompletableFuture<JSONObject> future) {
        return new Callback() {
            public void onSuccess(JSONObject o) { future.complete(o == null ? new JSONObject() : o); }
            public void onFail(int code, Throwable t, JSONObject o) { future.completeExceptionally(new AssertionError(code + " " + t)); }
        };
    }

    @Test
    public void logsInAndSendsWithAck() throws Exception {
        assertTrue(manager.isLogin());
        assertEquals(42, server.loggedIn().get(0).uid);
        CompletableFuture<String> reply = new CompletableFuture<>();
        new SendEx(manager).send(Msg.newMsg(Cmd.COMMON, new JSONObject().put("text", "hi")).setTimeoutInSec(5)
                .setCallback((code, msg, obj) -> reply.complete(code + " " + obj)).build());
        String ack = await(reply, 10);
        assertTrue(ack, ack.startsWith("0 {\"ack\":true,\"msg_id\":"));
        assertTrue(ack, ack.contains("\"received\":{\"text\":\"hi\",\"gid\":\"gid-1\""));
    }

    @Test
    public void topicMessagesArriveOnceUntilUnsubscribedAndSyncGivesHistory() throws Exception {
        CompletableFuture<JSONObject> subscribed = new CompletableFuture<>();
        Subscriber subscriber = new Subscriber("room1");
        subscriber.subscribe(manager.getConnection(), callback(subscribed));
        await(subscribed, 10);
        assertEquals(1, server.subscribers("room1"));

        server.publish("room1", new JSONObject().put("text", "one"));
        LubanConnServer.Client client = server.loggedIn().get(0);
        await(client.unacked::isEmpty, 8);
        // re-sent every second until the client's QoS ack (every 2 s): published once
        assertTrue(client.unacked.isEmpty());
        received.removeIf(json -> json.contains("retcode"));  // the login reply also reaches the message center
        assertEquals(Collections.singletonList("{\"text\":\"one\"}"), received);

        CompletableFuture<JSONObject> unsubscribed = new CompletableFuture<>();
        subscriber.unsubscribe(callback(unsubscribed));
        await(unsubscribed, 10);
        assertEquals(0, server.subscribers("room1"));
        server.publish("room1", new JSONObject().put("text", "two"));

        CompletableFuture<JSONObject> synced = new CompletableFuture<>();
        manager.syncHistoryMsg("room1", callback(synced));
        await(synced, 10);
        await(() -> received.size() >= 3, 5);
        assertEquals("[{\"text\":\"one\"}, {\"text\":\"one\"}, {\"text\":\"two\"}]", received.toString());
        assertFalse(server.received.isEmpty());
    }

    @Test
    public void unansweredHeartbeatsMakeItReconnect() throws Exception {
        LubanConnServer.Client first = server.loggedIn().get(0);
        server.answerHeartbeats = false;
        // the heartbeat times out after 15 s: the link is dropped and made again
        await(() -> !server.clients.contains(first) && !server.loggedIn().isEmpty() && manager.isLogin(), 25);
    }
}
