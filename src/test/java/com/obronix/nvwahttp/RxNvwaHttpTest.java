package com.obronix.nvwahttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obronix.nvwahttp.base.RspMeta;
import com.obronix.nvwahttp.base.callback.HttpCallback;
import com.obronix.nvwahttp.base.request.Request;
import com.obronix.nvwahttp.rx.RxNvwaHttp;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;
import com.quavatro.ingkee.ikenv.IKEnv;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;
import com.talrivan.cupid.stub.http.StubServer;
import com.wellara.core.network.IKNetworkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;

@RunWith(RobolectricTestRunner.class)
public class RxNvwaHttpTest {

    @Request(urlKey = "NVWA_HTTP_ECHO")
    static class Echo {
        String name = "cupid";
        int count = 3;
    }

    static class Echoed {
        String method;
        Map<String, String> query;
        String body;
    }

    @Request(urlKey = "WALLET_BALANCE")
    static class Balance {
    }

    @Request(urlKey = "NOT_IN_SERVICE_INFO")
    static class Unknown {
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        IKEnv.init(RuntimeEnvironment.getApplication());
        IKNetworkManager.getInstance().init(RuntimeEnvironment.getApplication());
        ServiceInfoManager.getInstance().init(RuntimeEnvironment.getApplication(), IKEnv.getCurrentServiceInfoHost());
        for (long end = System.currentTimeMillis() + 10000; ServiceInfoManager.getInstance().getUrl("NVWA_HTTP_ECHO").isEmpty()
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    private static <T> RxNetResponse<T> await(Observable<RxNetResponse<T>> observable) {
        AtomicReference<RxNetResponse<T>> result = new AtomicReference<>();
        observable.subscribe(result::set);
        for (long end = System.currentTimeMillis() + 10000; result.get() == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        return result.get();
    }

    @Test
    public void aGetAndAPostReachTheServerAndParseIntoTheResponseClass() {
        RxNetResponse<Echoed> get = await(RxNvwaHttp.get(new Echo(), Echoed.class));
        assertTrue(get.isSuccess());
        assertEquals("GET", get.getData().method);
        assertEquals("cupid", get.getData().query.get("name"));
        assertEquals("3", get.getData().query.get("count"));

        RxNetResponse<Echoed> post = await(RxNvwaHttp.post(new Echo(), Echoed.class));
        assertEquals("POST", post.getData().method);
        assertTrue(post.getData().body, post.getData().body.contains("\"name\":\"cupid\""));
        assertTrue(post.getOriginStr().contains("\"dm_error\":0"));
    }

    @Test
    public void aServerErrorAndAKeyWithoutUrlBecomeTheCodesErrors() {
        RxNetResponse<Echoed> denied = await(RxNvwaHttp.get(new Balance(), Echoed.class));
        assertFalse(denied.isSuccess());
        assertEquals(401, denied.getCode());
        assertEquals("no user (X-User header)", denied.getErrorMessage());

        RxNetResponse<Echoed> unknown = await(RxNvwaHttp.post(new Unknown(), Echoed.class));
        assertEquals(-470, unknown.getCode());
    }

    @Test
    public void theDataTypeIsTakenFromTheCallbacksTypeArgument() throws Exception {
        AtomicReference<Object> data = new AtomicReference<>();
        NvwaHttp.getAsync(new Echo(), new HttpCallback<Echoed>() {
            @Override
            public void onSuccess(Echoed rspData, RspMeta meta) {
                data.set(rspData);
            }

            @Override
            public void onFailed(int code, String msg, RspMeta meta) {
                data.set(code);
            }
        });
        for (long end = System.currentTimeMillis() + 10000; data.get() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals("cupid", ((Echoed) data.get()).query.get("name"));

        AtomicReference<Object> failed = new AtomicReference<>();
        try {
            NvwaHttp.getAsync(new Echo(), new RawCallback(failed));
            fail();
        } catch (RuntimeException expected) {
            assertEquals(-1, failed.get());
        }
    }

    @SuppressWarnings("rawtypes")
    static class RawCallback implements HttpCallback {
        final AtomicReference<Object> failed;

        RawCallback(AtomicReference<Object> failed) {
            this.failed = failed;
        }

        @Override
        public void onSuccess(Object rspData, RspMeta meta) {
        }

        @Override
        public void onFailed(int code, String msg, RspMeta meta) {
            failed.set(code);
        }
    }
}
