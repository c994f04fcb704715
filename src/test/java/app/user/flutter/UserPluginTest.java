package app.user.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.talrivan.cupid.example.Host;
import com.talrivan.cupid.stub.http.StubServer;
import com.talrivan.cupid.stub.http.UserEndpoints;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import app.startup.ServiceLocator;
import com.obronix.common.serviceinfo.api.ServiceInfoService;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class UserPluginTest {
    private static final String CHANNEL = "com.wellara.nvwa/nvwa_user";
    private Host host;

    @Before
    public void setUp() {
        host = new Host(null);
        // what the Dart side's common plugin "build" does: the Nvwa service info's host is the stand-in
        ServiceLocator.getInstance().getService(ServiceInfoService.class).init("cupid", StubServer.baseUrl()
                + "/api/v2/base/serviceinfo/info", null, StubServer.baseUrl(), StubServer.baseUrl(), 1);
        call("init", null);
    }

    private Map<?, ?> call(String method, String json) {
        try {
            return (Map<?, ?>) host.call(CHANNEL, method, json == null ? null : Host.fromJson(new JSONObject(json))).value;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static Object data(Map<?, ?> reply, String key) {
        return ((Map<?, ?>) reply.get("data")).get(key);
    }

    private Map<?, ?> login(String phone) {
        call("getMobilePhoneLoginCode", "{\"area_code\":\"86\",\"phone_num\":\"" + phone + "\"}");
        return call("loginWithMobilePhone", "{\"area_code\":\"86\",\"phone_num\":\"" + phone + "\",\"code\":\""
                + UserEndpoints.lastCode(phone) + "\"}");
    }

    /**
     * The app's one start goes through the cases in an order the app allows: the errors while no one is logged in,
     * a phone login to its logout, a visitor's login, then a phone login that a restart keeps and a login elsewhere ends.
     */
    @Test
    public void loginsSessionsProfileCacheAndErrors() throws Exception {
        assertEquals(-10031, call("getMobilePhoneLoginCode", "{\"area_code\":\"\",\"phone_num\":\"139\"}").get("dm_error"));
        assertEquals(-10030, call("getMobilePhoneLoginCode", "{\"area_code\":\"86\",\"phone_num\":\"\"}").get("dm_error"));
        call("getMobilePhoneLoginCode", "{\"area_code\":\"86\",\"phone_num\":\"13900000002\"}");
        assertEquals(1002, call("loginWithMobilePhone",
                "{\"area_code\":\"86\",\"phone_num\":\"13900000002\",\"code\":\"x\"}").get("dm_error"));
        assertEquals(false, data(call("isLoggedIn", null), "is_logged_in"));
        assertEquals(-1, call("updatePartialUserProfile", "{}").get("dm_error"));

        // a phone login gives the session, the profile follows, the cache takes only the user's own model
        Map<?, ?> user = login("13900000001");
        assertEquals(0, user.get("dm_error"));
        Object sid = data(user, "sid");
        assertNotNull(sid);
        long uid = ((Number) data(user, "uid")).longValue();
        assertEquals(true, data(call("isLoggedIn", null), "is_logged_in"));
        assertEquals(sid, data(call("getSession", null), "session"));
        assertEquals(uid, ((Number) data(call("getUid", null), "uid")).longValue());
        call("updateUserProfile", "{\"profile\":{\"nick\":\"Ann\",\"gender\":2}}");
        call("updatePartialUserProfile", "{\"profile\":{\"location\":\"Hangzhou\"}}");
        Map<?, ?> profile = (Map<?, ?>) data(call("fetchUserModel", null), "profile");
        assertEquals("Ann", profile.get("nick"));
        assertEquals("Hangzhou", profile.get("location"));
        assertEquals(-1, call("updateUserModelCache", "{\"user\":{\"uid\":" + (uid + 1) + ",\"sid\":\"s\"}}").get("dm_error"));
        assertEquals(0, call("updateUserModelCache", "{\"user\":{\"uid\":" + uid + ",\"sid\":\"" + sid
                + "\",\"profile\":{\"nick\":\"Local\"}}}").get("dm_error"));
        assertEquals("Local", ((Map<?, ?>) data(call("getUserModel", null), "profile")).get("nick"));
        assertNotEquals(uid + 1, ((Number) data(call("getUid", null), "uid")).longValue());
        // the new phone's code needs the old phone's check first
        assertEquals(1002, call("getRebindCodeWithNewPhone",
                "{\"area_code\":\"86\",\"new_phone\":\"13900000003\",\"seq_id\":\"none\"}").get("dm_error"));
        call("logout", null);
        assertEquals(false, data(call("isLoggedIn", null), "is_logged_in"));
        assertEquals("", data(call("getSession", null), "session"));

        // a visitor login makes a user of the visitor type sent
        Map<?, ?> visitor = call("visitorLogin", "{\"type\": 2}");
        assertEquals(0, visitor.get("dm_error"));
        assertEquals(2, ((Number) data(visitor, "visitor")).intValue());
        assertEquals(true, data(call("isLoggedIn", null), "is_logged_in"));

        // the session is valid until a login elsewhere ends it
        sid = data(login("13900000004"), "sid");
        assertEquals(sid, data(call("getSession", null), "session"));
        assertEquals(true, data(call("checkSession", null), "valid"));
        // the same phone logs in on another device: this session ends there
        OkHttpClient client = new OkHttpClient();
        MediaType json = MediaType.parse("application/json");
        String base = StubServer.baseUrl() + "/api/v1/account/phone/";
        JSONObject sent = new JSONObject(client.newCall(new Request.Builder().url(base + "send_code")
                .post(RequestBody.create(json, "{\"phone\":\"13900000004\",\"region\":\"86\"}")).build())
                .execute().body().string());
        client.newCall(new Request.Builder().url(base + "login").post(RequestBody.create(json,
                new JSONObject().put("phone", "13900000004").put("request_id", sent.getString("request_id"))
                        .put("code", UserEndpoints.lastCode("13900000004")).toString())).build()).execute().close();
        assertEquals(false, data(call("checkSession", null), "valid"));
    }
}
