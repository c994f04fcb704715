package com.wellara.inke_network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.atom.AtomModel;
import com.talrivan.cupid.example.Host;
import com.wellara.core.network.IKNetworkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class InkeNetworkPluginTest {
    private static final String WALLET = "http://127.0.0.1:18080/api/v1/wallet/";

    private static Map<String, Object> args(String url, String user, Map<String, Object> body) {
        Map<String, Object> args = new HashMap<>();
        args.put("url", url);
        args.put("headers", Collections.singletonMap("X-User", user));
        args.put("body", body);
        return args;
    }

    private static JSONObject data(Object body) throws Exception {
        return new JSONObject((String) body).getJSONObject("data");
    }

    @Test
    public void getsAndPostsToTheServerWhichComputesFromHeadersAndParameters() throws Exception {
        Host host = new Host(null);
        Map<String, Object> deposit = args(WALLET + "deposit", "carl", Collections.singletonMap("amount", 25));
        assertEquals(25, data(host.call("inke_network", "post", deposit).value).getLong("balance"));
        Map<String, Object> inkePost = args(WALLET + "deposit", "carl", null);
        inkePost.put("queryParams", Collections.singletonMap("amount", "5"));
        Map<?, ?> reply = (Map<?, ?>) host.call("inke_network", "inkePost", inkePost).value;
        assertEquals(200, reply.get("code"));
        assertEquals(30, data(reply.get("body")).getLong("balance"));
        assertEquals(30, data(host.call("inke_network", "get", args(WALLET + "balance", "carl", null)).value).getLong("balance"));
        reply = (Map<?, ?>) host.call("inke_network", "inkeGet", args(WALLET + "balance", "dora", null)).value;
        assertEquals(0, data(reply.get("body")).getLong("balance"));

        Host.Reply refused = host.call("inke_network", "inkeGet", args("http://127.0.0.1:1/x", "carl", null));
        assertEquals("error", refused.kind);
        assertEquals(String.valueOf(IKNetworkManager.HTTP_EXCEPTION), refused.value);
        assertEquals("-10000", host.call("inke_network", "get", args("no url", "carl", null)).value);
    }

    @Test
    public void anObfuscatedHostGetsItsRequestEncodedAndTheAnswerDecoded() throws Exception {
        Host host = new Host(null);
        AtomModel atom = AtomManager.getInstance().getAtomModel();
        atom.cv = "CP1.0.0_Android";
        atom.appId = "cupid-app";
        Field name = Class.forName("com.quavatro.ingkee.ikrequestobfuscation.Constants").getDeclaredField("ikAppIdName");
        name.setAccessible(true);
        // what goes on the wire, after the application interceptors
        List<String> wire = new ArrayList<>();
        IKNetworkManager.getInstance().mOkHttpClient = null;
        IKNetworkManager.getInstance().init(RuntimeEnvironment.getApplication());
        OkHttpClient client = IKNetworkManager.getInstance().getClient();
        IKNetworkManager.getInstance().init(client.newBuilder().addNetworkInterceptor(chain -> {
            wire.add(chain.request().url().encodedPath() + "?" + chain.request().url().encodedQuery());
            return chain.proceed(chain.request());
        }).build());

        host.call("inke_network", "enableRequestObfuscation", true);
        host.call("inke_network", "addBizObfuscationHosts", Collections.singletonList("127.0.0.1"));
        Map<String, Object> deposit = args(WALLET + "deposit", "eve", Collections.singletonMap("amount", 7));
        deposit.put("queryParams", Collections.singletonMap((String) name.get(null), "cupid-app"));
        Map<?, ?> reply = (Map<?, ?>) host.call("inke_network", "inkePost", deposit).value;
        assertEquals(7, data(reply.get("body")).getLong("balance"));
        assertEquals(1, wire.size());
        // a random path ending in the uid (none: 0), one encoded parameter
        assertTrue(wire.get(0), wire.get(0).matches("/[^?]+/0\\?[a-z]+=[^&]+") && !wire.get(0).contains("amount"));
        host.call("inke_network", "enableRequestObfuscation", false);
        assertEquals(14, data(host.call("inke_network", "post", deposit).value).getLong("balance"));
        assertTrue(wire.get(1), wire.get(1).startsWith("/api/v1/wallet/deposit?"));
    }
}
