package com.wellara.luban.comm.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.rsa.InKeRsaManager;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.facade.config.DefaultConnFactory;
import com.wellara.luban.comm.facade.config.IpManager;
import com.wellara.luban.connserver.LubanConnServer;

import net.selvarel.RsaUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ConnProtocolTest {
    private LubanConnServer server;

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void handshakesLogsInAndSends() throws Exception {
        server = new LubanConnServer();
        Application app = RuntimeEnvironment.getApplication();
        new InKeRsaManager(app).setPublicKey(new RsaKey(LubanConnServer.PUBLIC_ID, RsaUtil.rotateLetters(server.publicKeyBase64(), true)));
        ConfigurationManager.getInstance().init(app);
        ConnectionConfiguration config = new ConnectionConfiguration();
        config.connFactory = new DefaultConnFactory();
        config.rsaManager = new InKeRsaManager(app);
        config.atomInfoProvider = () -> new JSONObject();
        config.apkSession = UInt32.of(1);
        config.logDelegate = new com.wellara.luban.comm.conn.core.util.ConnLog.DefaultDelegate();
        ConfigurationManager.getInstance().configure(config);
        IpManager.updateUaRemoteHost(Collections.singletonList(new ConnSocketAddress(server.host(), server.port())));

        ConnManager manager = new ConnManager(config.connFactory, null, null, null);
        CompletableFuture<JSONObject> login = new CompletableFuture<>();
        manager.connect(UInt64.of(42), new Callback() {
            public void onSuccess(JSONObject o) { login.complete(o); }
            public void onFail(int code, Throwable t, JSONObject o) { }
        }, null);
        System.out.println("login " + login.get(10, TimeUnit.SECONDS));
        assertTrue(manager.isLogin());
        assertEquals(42, server.loggedIn().get(0).uid);
    }
}
