package com.obronix.common.network;

import android.app.Application;
import android.content.Context;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.network.http.OkHttpClientManager;
import com.quavatro.ingkee.network.http.SSLFactory;
import com.obronix.common.network.api.NvwaNetworkService;

import app.context.network.NetworkServiceImpl;
import app.lifecycle.LifecycleCallback;
import app.lifecycle.LifecycleDispatcher;
import core.provider.ServiceProvider;
import app.startup.ServiceLocator;

import java.util.concurrent.TimeUnit;

import k.m_2;
import k.v;

public class NetworkComponent implements LifecycleCallback {
    @Override
    public void attachBaseContext(Context context) {

    }

    @Override
    public void beforeAppCreate(Application application) {
        final NvwaNetworkService service = new NetworkServiceImpl();
        ServiceLocator.getInstance().register(NvwaNetworkService.class, new ServiceProvider<NvwaNetworkService>() {
            @Override
            public NvwaNetworkService getImpl() {
                return service;
            }
        });
        service.init(application);

        v.a_2 builder = new v.a_2();
        builder.a(SSLFactory.sslContext.getSocketFactory(), SSLFactory.xtm);
        builder.a(new m_2(ThreadPools.IO_THREAD_POOL.get()));
        builder.a(10000L, TimeUnit.MILLISECONDS).b(20000L, TimeUnit.MILLISECONDS)
                .c(20000L, TimeUnit.MILLISECONDS);
        OkHttpClientManager.init(builder.a(), application);
    }

    @Override
    public short getPriority() {
        return 1900;
    }

    @Override
    public void onPrepare() {
        LifecycleDispatcher.dispatchStop(this);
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
        LifecycleDispatcher.dispatchBeforeAppCreate(this);
    }
}
