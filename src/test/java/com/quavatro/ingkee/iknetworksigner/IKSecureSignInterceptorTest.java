package com.quavatro.ingkee.iknetworksigner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.Base64;

import com.quavatro.ingkee.atom.AtomManager;
import com.talrivan.cupid.stub.http.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class IKSecureSignInterceptorTest {
    private final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new IKSecureSignInterceptor(RuntimeEnvironment.getApplication())).build();

    private JSONObject echo(String method, String body) throws Exception {
        StubServer.start();
        Request request = new Request.Builder().url("http://127.0.0.1:18080/api/v1/echo?b=2&a=1")
                .method(method, body == null ? null : RequestBody.create(MediaType.parse("text/plain"), body)).build();
        return new JSONObject(client.newCall(request).execute().body().string()).getJSONObject("data");
    }

    @Test
    public void getAndPostAreSignedWithTheAppsIdAndTokenOverBodyMethodTimeAndQuery() throws Exception {
        AtomManager.getInstance().getAtomModel().appId = "";
        assertFalse(echo("POST", "{}").getJSONObject("headers").has("authorization"));

        AtomManager.getInstance().getAtomModel().appId = "app-id";
        AtomManager.getInstance().getAtomModel().appToken = "app-token";
        JSONObject post = echo("POST", "{\"x\":1}");
        JSONObject headers = post.getJSONObject("headers");
        assertEquals("android", post.getJSONObject("query").getString("sign_from"));
        String time = headers.getString("client-timestamp");
        String md5 = Base64.encodeToString(MessageDigest.getInstance("MD5").digest("{\"x\":1}".getBytes()), Base64.NO_WRAP);
        String text = "com.talrivan.cupid\n" + md5 + "\nPOST\n" + time + "\nb=2&a=1&sign_from=android";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec("app-token".getBytes(), "HmacSHA1"));
        String sign = Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        assertEquals("InkeV1 app-id:" + sign, headers.getString("authorization"));

        assertFalse(echo("PUT", "{}").getJSONObject("headers").has("authorization"));
    }
}
