/*
 * Holds a shared OkHttpClient and the app Context behind one lock. init stores a caller-supplied
 * client and context. getClient returns that client or, if none was set, a default client built
 * once on the IO thread pool with a 10 s connect timeout and 20 s read and write timeouts.
 */
package com.quavatro.ingkee.network.http;

import android.content.Context;

import com.quavatro.ingkee.base.utils.concurrent.ThreadPools;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.base.utils.guava.Suppliers;

import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * client管理
 */

public class OkHttpClientManager {
    public static final int TIME_OUT_MILLISECONDS = 10000;
    public static final int READ_TIME_OUT_MILLISECONDS = 20000;
    public static final int WRITE_TIME_OUT_MILLISECONDS = 20000;
    public static OkHttpClient client;
    public static final Object lock = new Object();
    public static Context sAppContext;

    /**
     * Memoizing means the builder runs at most once, and synchronizing means concurrent first
     * calls share that one instance.
     */
    public static final Supplier<OkHttpClient> DEFAULT_CIENT_SUPPLIER = Suppliers.synchronizedSupplier(Suppliers.memoize(new Supplier<OkHttpClient>() {
        @Override
        public OkHttpClient get() {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.dispatcher(new Dispatcher(ThreadPools.IO_THREAD_POOL.get()));
            builder.connectTimeout(TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
            builder.readTimeout(READ_TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
            builder.writeTimeout(WRITE_TIME_OUT_MILLISECONDS, TimeUnit.MILLISECONDS);
            return builder.build();
        }
    }));

    public static Context getAppContext() {
        // Only init sets the context, so a call made before init fails fast here.
        if(sAppContext == null) {
            throw new IllegalStateException("InkeNetwork has not been inited!");
        }
        return sAppContext;
    }

    public static OkHttpClient getClient() {
        synchronized (lock) {
            // A null client passed to init also reaches this branch and is replaced by the default
            // client.
            if (client == null) {
                client = DEFAULT_CIENT_SUPPLIER.get();
            }
            return client;
        }
    }

    public static void init(OkHttpClient client, Context context) {
        synchronized (lock) {
            OkHttpClientManager.client = client;
            sAppContext = context;
        }
    }
}
