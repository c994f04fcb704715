package app.conn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.conn.crypto.Rc4Util;
import app.conn.handshake.HandshakeEvent;
import app.connection.ClientConfig;
import app.connection.ConnectionManager;
import app.connection2.HandshakeConnection;
import app.dedup.RecentIdSet;
import app.dedup.UniqueInboundHandler;
import app.dedup.UniqueOutboundHandler;
import app.net.protocol.Packet;
import app.validate.CryptoInfo;
import app.validate.ValidateHandler;
import io.netty.channel.embedded.EmbeddedChannel;
import lib.conn.core.ext.interceptor.TagInterceptor;
import net.welnezo.UInt32;
import net.welnezo.UInt64;

import com.wellara.conn.core.uint.UInt16;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OldConnRulesTest {
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private HandshakeConnection conn;

    @Before
    public void setUp() {
        ClientConfig config = new ClientConfig(UInt32.valueOf(1));
        config.configProvider = JSONObject::new;
        config.signer = info -> info.key + "|" + info.runCode + "|" + info.expire;
        ConnectionManager.getInstance().init(RuntimeEnvironment.getApplication(), config);
        conn = new HandshakeConnection(UInt64.valueOf(7));
        conn.addListener2(new TagInterceptor("test") {
            @Override
            public void onUserEvent(Object event) {
                events.add(event);
            }
        });
    }

    private static Packet packet(String header) {
        Packet p = new Packet();
        p.headerInJson = header;
        return p;
    }

    @Test
    public void dropsMessagesWhoseIdWasSeenAndTellsTheServerTheLargest() {
        EmbeddedChannel ch = new EmbeddedChannel(new UniqueInboundHandler(new RecentIdSet(2)));
        for (String h : new String[]{"{\"msg-id\":5}", "{\"msg-id\":5}", "", "{\"msg-id\":9}", "{\"msg-id\":3}", "{\"msg-id\":3}"}) {
            ch.writeInbound(packet(h));
        }
        // 5 once, the one without id, 9, and 3 twice: of the ids seen the two largest are kept
        assertEquals(5, ch.inboundMessages().size());

        RecentIdSet seen = new RecentIdSet(10);
        seen.checkAndAdd(4);
        seen.checkAndAdd(8);
        EmbeddedChannel out = new EmbeddedChannel(new UniqueOutboundHandler(seen));
        out.writeOutbound(packet(""));
        Packet sent = out.readOutbound();
        assertTrue(sent.headerInJson, sent.headerInJson.contains("\"max-id\":8"));
        assertTrue(sent.headerInJson.contains("\"xid\""));
    }

    @Test
    public void answersTheServersChallengeWithTheUidAndTheSignOfItsCryptoInfo() throws Exception {
        CryptoInfo info = CryptoInfo.fromJson(new JSONObject("{\"key\":\"k1\",\"runcode\":\"r2\",\"time\":30}"));
        JSONObject answer = new ValidateHandler(conn).buildValidateJson(info);
        assertEquals(7, answer.getLong("uid"));
        assertEquals("k1|r2|30", answer.getString("sign"));
    }

    @Test
    public void handshakeKeepsTheServersKeyAndReportsTheOutcome() throws Exception {
        conn.handshake.clientNonce = "n0nce123";
        Packet ok = new Packet();
        ok.cmd = UInt16.fromInt(16387);
        ok.body = Rc4Util.rc4Crypt("{\"key\":\"sess\"}".getBytes(StandardCharsets.UTF_8), "n0nce123");
        conn.handshake.handleHandshakeResponse(ok);
        assertTrue(((HandshakeEvent) events.get(0)).success);
        // up: RC4 with the session key; down: RC4, then gunzip
        byte[] text = "hello".getBytes(StandardCharsets.UTF_8);
        assertArrayEquals(Rc4Util.rc4Crypt(text, "sess"), conn.handshake.encrypt(text));
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write(text);
        }
        assertArrayEquals(text, conn.handshake.decrypt(Rc4Util.rc4Crypt(zipped.toByteArray(), "sess")));

        Packet refused = new Packet();
        refused.cmd = ok.cmd;
        refused.resultCode = UInt16.fromInt(1);
        conn.handshake.handleHandshakeResponse(refused);
        HandshakeEvent failed = (HandshakeEvent) events.get(events.size() - 1);
        assertFalse(failed.success);
        assertEquals(1, failed.cause.value);
    }
}
