package app.flutter.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.atom.AtomManager;
import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.http.PushEndpoints;
import com.talrivan.cupid.stub.http.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class FlutterPushPluginTest {
    private static final String CH = "inke_push";

    private static Map<String, Object> init() {
        Map<String, Object> args = new HashMap<>();
        args.put("appName", "cupid");
        args.put("registerUrl", StubServer.baseUrl() + PushEndpoints.REGISTER);
        args.put("deviceRegisterUrl", StubServer.baseUrl() + PushEndpoints.DEVICE_REGISTER);
        Map<String, Object> android = new HashMap<>();
        android.put("groupId", "g");
        android.put("groupName", "Group");
        android.put("channelId", "news");
        android.put("channelName", "News");
        args.put("android", android);
        return args;
    }

    /** What the stand-in holds once it has changed (registration runs in the background). */
    private static Map<Integer, String> awaitChange(Host host, Map<Integer, String> before, Supplier<Map<Integer, String>> now) {
        long end = System.currentTimeMillis() + 5000;
        while (now.get().equals(before) && System.currentTimeMillis() < end) {
            host.settle();
        }
        host.settle();
        return now.get();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bindRegistersTheVendorTokensWithTheUidAndUnbindDropsThem() throws Exception {
        Host host = new Host(null);
        PushEndpoints server = StubServer.start().push;
        // the launcher's init after the user's consent asks the atom for its smid (the device id bind sends)
        Map<String, Object> channel = new HashMap<>((Map<String, Object>) init().get("android"));
        channel.put("importance", 4);
        assertEquals(true, host.call("luban_launcher", "init", Collections.singletonMap("channels", Collections.singletonList(channel))).value);
        for (long end = System.currentTimeMillis() + 5000; AtomManager.getInstance().getAtomModel().getSmid() == null
                && System.currentTimeMillis() < end; ) {
            host.settle();
        }
        String device = AtomManager.getInstance().getAtomModel().getSmid();
        assertEquals(true, host.call(CH, "init", init()).value);

        assertEquals(true, host.call(CH, "bind", Collections.singletonMap("uid", 1001)).value);
        Map<Integer, String> bound = awaitChange(host, Collections.emptyMap(), () -> server.tokens("1001", device));
        assertTrue(bound.toString(), bound.keySet().containsAll(Arrays.asList(2, 8, 9, 10)));
        assertTrue(bound.get(9).startsWith("oppo-"));

        assertEquals(true, host.call(CH, "unbind", Collections.singletonMap("uid", 1001)).value);
        assertEquals(Collections.emptyMap(), awaitChange(host, bound, () -> server.tokens("1001", device)));

        assertEquals(true, host.call(CH, "bindByDeviceId", null).value);
        assertEquals(bound.keySet(), awaitChange(host, Collections.emptyMap(), () -> server.tokens(null, device)).keySet());
    }

    @Test
    public void initAndBindAnswerTheirErrors() {
        Host host = new Host(null);
        Map<String, Object> args = init();
        args.remove("registerUrl");
        assertEquals("-1", host.call(CH, "init", args).value);
        assertEquals("-1", host.call(CH, "bind", Collections.emptyMap()).value);
        assertEquals("notImplemented", host.call(CH, "bindAll", null).kind);
    }
}
