package com.wellara.inke_network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.atom.AtomManager;
import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.http.StubServer;
import com.wellara.core.network.IKNetworkManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
        assertEquals("success", host.call("inke_network", "init", null).kind);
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
    public void aRequestMeetingTheRulesGoesOutEncodedAndItsAnswerComesBackDecoded() throws Exception {
        Host host = new Host(null);
        host.call("inke_network", "enableRequestObfuscation", true);
        host.call("inke_network", "addBizObfuscationHosts", Collections.singletonList("127.0.0.1"));
        // the rules: the app's ik_appid on the URL (cv the plug-in adds from the atom)
        Map<String, Object> deposit = args(WALLET + "deposit", "eve", Collections.singletonMap("amount", 7));
        deposit.put("queryParams", Collections.singletonMap("ik_appid", AtomManager.getInstance().getAtomModel().getAppId()));
        Map<?, ?> reply = (Map<?, ?>) host.call("inke_network", "inkePost", deposit).value;
        assertEquals(7, data(reply.get("body")).getLong("balance"));
        deposit.remove("queryParams");
        reply = (Map<?, ?>) host.call("inke_network", "inkePost", deposit).value;
        assertEquals(14, data(reply.get("body")).getLong("balance"));

        List<StubServer.Request> wire = new ArrayList<>();
        for (StubServer.Request request : StubServer.start().received) {
            if ("eve".equals(request.headers.get("x-user"))) {
                wire.add(request);
            }
        }
        assertEquals(2, wire.size());
        // encoded: a random path, one encoded parameter, an encoded body
        assertFalse(wire.get(0).path, wire.get(0).path.equals("/api/v1/wallet/deposit"));
        assertEquals(1, wire.get(0).query.size());
        assertFalse(wire.get(0).text(), wire.get(0).text().contains("amount"));
        // plain without ik_appid
        assertEquals("/api/v1/wallet/deposit", wire.get(1).path);
        assertTrue(wire.get(1).text(), wire.get(1).text().contains("amount"));
    }
}
