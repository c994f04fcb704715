package com.quavatro.ingkee.network.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavatro.ingkee.network.builder.URLBuilder;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.responser.RspInkeDefault;
import com.talrivan.cupid.stub.http.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class HttpWorkerTest {
    public static class Envelope {
        public int dm_error;
        public Map<String, Object> data;
    }

    @URLBuilder.Path(url = "http://127.0.0.1:18080/api/v1/echo")
    public static class EchoParam extends ParamEntity {
        public String name = "ann";
        public Integer count = 2;
        @URLBuilder.NotNull(bind = "name")
        public String must = "x";
    }

    @URLBuilder.Path(url = "http://127.0.0.1:18080/api/v1/wallet/deposit")
    public static class DepositParam extends ParamEntity {
        public int amount;
    }

    @URLBuilder.Path(url = "http://127.0.0.1:18080/api/v1/slow", isRetry = true)
    public static class SlowParam extends ParamEntity {
        public String key;
        public int times = 2;
        public int delay = 1500;
    }

    @URLBuilder.Path(url = "http://127.0.0.1:18080/api/v1/slow")
    public static class SlowOnceParam extends SlowParam {
    }

    /** The callback's outcome: the responser on success, else "code message". */
    private static Object run(boolean post, ParamEntity param) {
        Object[] outcome = new Object[1];
        NetworkCallback<RspInkeDefault<Envelope>> callback = new NetworkCallback<RspInkeDefault<Envelope>>() {
            @Override
            public void onSuccess(RspInkeDefault<Envelope> rsp) {
                outcome[0] = rsp.getResultEntity();
            }

            @Override
            public void onFail(int code, String error) {
                outcome[0] = code + " " + error;
            }
        };
        HttpWorker worker = HttpWorker.getInstace(RuntimeEnvironment.getApplication());
        RspInkeDefault<Envelope> rsp = new RspInkeDefault<>(Envelope.class);
        (post ? worker.post(param, rsp, callback) : worker.get(param, rsp, callback)).subscribe();
        for (long end = System.currentTimeMillis() + 15000; outcome[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return outcome[0];
    }

    @Before
    public void setUp() {
        StubServer.start();
        OkHttpClientManager.init(new OkHttpClient.Builder().readTimeout(1, TimeUnit.SECONDS).build(),
                RuntimeEnvironment.getApplication());
    }

    @Test
    public void theUrlCarriesTheEntityFieldsAndTheCommonParameters() {
        EchoParam param = new EchoParam();
        param.headerMap = new LinkedHashMap<>();
        param.headerMap.put("X-User", "ann");
        Map<?, ?> data = ((Envelope) run(false, param)).data;
        Map<?, ?> query = (Map<?, ?>) data.get("query");
        assertEquals("ann", query.get("name"));
        assertEquals("2", query.get("count"));
        assertEquals("android", query.get("sign_from"));
        assertTrue(query.toString(), Integer.parseInt((String) query.get("xid")) > 0);
        assertTrue(query.toString(), query.keySet().stream().anyMatch(k -> ((String) k).matches("code\\d+")));
        assertEquals("ann", ((Map<?, ?>) data.get("headers")).get("x-user"));

        param.requestUrl = "http://127.0.0.1:18080/api/v1/echo?via=custom";
        assertEquals("custom", ((Map<?, ?>) ((Envelope) run(false, param)).data.get("query")).get("via"));

        // bound to name: may not be null while name is set
        param.must = null;
        assertTrue(String.valueOf(run(false, param)).startsWith("-1 java.lang.IllegalArgumentException::"));
    }

    @Test
    public void theEnvelopesDmErrorDecidesSuccess() {
        DepositParam deposit = new DepositParam();
        deposit.headerMap = new LinkedHashMap<>();
        deposit.headerMap.put("X-User", "finn");
        deposit.amount = 9;
        assertEquals(9, ((Number) ((Envelope) run(true, deposit)).data.get("balance")).intValue());
        deposit.amount = -1;
        assertEquals("1001 amount must be a positive number", run(true, deposit));
        deposit.amount = 1;
        deposit.headerMap.clear();
        assertEquals("401 no user (X-User header)", run(true, deposit));
    }

    @Test
    public void timeoutsAreRetriedOnlyWhenThePathAsks() {
        SlowParam retried = new SlowParam();
        retried.key = "retried";
        assertEquals(3, ((Number) ((Envelope) run(false, retried)).data.get("attempts")).intValue());
        SlowParam once = new SlowOnceParam();
        once.key = "once";
        assertTrue(String.valueOf(run(false, once)).startsWith("-1 java.net.SocketTimeoutException::"));
        // slow on every attempt: the retries give up with the last timeout
        SlowParam gaveUp = new SlowParam();
        gaveUp.key = "gaveUp";
        gaveUp.times = 11;
        assertTrue(String.valueOf(run(false, gaveUp)).startsWith("-1 java.net.SocketTimeoutException::"));
    }
}
