package com.wellara.luban.comm.conn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talrivan.cupid.stub.conn.LubanConnServer;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.ConnManager;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.rsa.InKeRsaManager;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.facade.config.DefaultConnFactory;
import com.wellara.luban.comm.facade.config.IpManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.CompletableFuture;

@RunWith(RobolectricTestRunner.class)
public class ConnHandshakeKeyTest {

    @Test
    public void theBuiltInKeyIsNotTheStandInsSoTheHandshakeFails() throws Exception {
        LubanConnServer server = new LubanConnServer();
        Application app = RuntimeEnvironment.getApplication();
        ConfigurationManager.getInstance().init(app);
        ConnectionConfiguration config = new ConnectionConfiguration();
        config.connFactory = new DefaultConnFactory();
        config.rsaManager = new InKeRsaManager(app);  // nothing stored: the built-in key, id 1
        config.atomInfoProvider = JSONObject::new;
        config.apkSession = UInt32.of(1);
        config.logDelegate = new ConnLog.DefaultDelegate();
        ConfigurationManager.getInstance().configure(config);
        IpManager.updateUaRemoteHost(Collections.singletonList(new ConnSocketAddress(server.host(), server.port())));
        ConnManager manager = new ConnManager(config.connFactory, null, null, null);
        CompletableFuture<Integer> result = new CompletableFuture<>();
        manager.connect(UInt64.of(43), new Callback() {
            public void onSuccess(JSONObject o) { result.complete(0); }
            public void onFail(int code, Throwable t, JSONObject o) { result.complete(code); }
        }, null);
        try {
            assertEquals(Callback.CODE_HANDSHAKE_FAIL, (int) ConnProtocolTest.await(result, 10));
            assertFalse(manager.isLogin());
            assertTrue(server.loggedIn().isEmpty());
        } finally {
            manager.shutdown();
            server.close();
        }
    }
}
