/*
 * Sets up networking at application start. Before the Application finishes creating, it registers
 * a single NetworkServiceImpl under NvwaNetworkService in the ServiceLocator and initializes it.
 * It then builds an OkHttp client and hands it to OkHttpClientManager. Every other lifecycle step
 * is forwarded to LifecycleDispatcher, and attachBaseContext does nothing.
 */
package com.obronix.common.network;

import android.app.Application;
import android.content.Context;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.network.http.OkHttpClientManager;
import com.wellara.core.network.utils.SSLFactory;
import com.obronix.common.network.api.NvwaNetworkService;

import app.context.network.NetworkServiceImpl;
import app.lifecycle.LifecycleCallback;
import app.lifecycle.LifecycleDispatcher;
import core.provider.ServiceProvider;
import app.startup.ServiceLocator;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class NetworkComponent implements LifecycleCallback {
    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void beforeAppCreate(Application application) {
        final NvwaNetworkService service = new NetworkServiceImpl();
        // The provider returns the same captured instance on every call, so later lookups, such as
        // those in RspNvwaDefault.isSuccess, all get this service.
        ServiceLocator.getInstance().register(NvwaNetworkService.class, new ServiceProvider<NvwaNetworkService>() {
            @Override
            public NvwaNetworkService getImpl() {
                return service;
            }
        });
        // Registration comes first, so the service can already be looked up when init runs.
        service.init(application);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // TLS goes through the socket factory and trust manager that SSLFactory supplies.
        builder.sslSocketFactory(SSLFactory.sslContext.getSocketFactory(), SSLFactory.xtm);
        // Requests run on the shared IO thread pool rather than OkHttp's default executor.
        builder.dispatcher(new Dispatcher(ThreadPools.IO_THREAD_POOL.get()));
        // Connecting gives up after 10 s, and reads and writes each give up after 20 s.
        builder.connectTimeout(10000L, TimeUnit.MILLISECONDS).readTimeout(20000L, TimeUnit.MILLISECONDS)
                .writeTimeout(20000L, TimeUnit.MILLISECONDS);
        OkHttpClientManager.init(builder.build(), application);
    }

    @Override
    public short getPriority() {
        return 1900;
    }

    @Override
    public void onPrepare() {
        LifecycleDispatcher.dispatchPrepare(this);
    }

    @Override
    public void afterAppCreate(Application application) {
        LifecycleDispatcher.dispatchAfterAppCreate(this, application);
    }

    @Override
    public void onStart() {
        LifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onStop() {
        LifecycleDispatcher.dispatchStop(this);
    }
}
