/*
 * Holds a static, lock-guarded list of interceptors that can inspect or replace a
 * NetWorkResultEntity. intercept passes the entity through each interceptor in the order they were
 * added, with each receiving the previous one's output. The list is copied under LOCK and the
 * interceptors run outside it, so an interceptor may add or remove interceptors; those changes
 * apply from the next call.
 */
package com.quavatro.ingkee.network.http;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 网络数据拦截器.
 */
public class NetworkRspInterceptor {

    public static final List<Interceptor> sInterceptors = new ArrayList<Interceptor>();
    public static final Object LOCK = new Object();

    public static void addInterceptor(Interceptor interceptor) {
        synchronized (LOCK) {
            sInterceptors.add(interceptor);
        }
    }

    public static void removeInterceptor(Interceptor interceptor) {
        synchronized (LOCK) {
            sInterceptors.remove(interceptor);
        }
    }

    public static NetWorkResultEntity intercept(NetWorkResultEntity netWorkResultEntity) {
        Interceptor[] array;
        synchronized (LOCK) {
            if (sInterceptors.isEmpty()) {
                // With no interceptors registered, the entity is returned unchanged and nothing is
                // copied.
                return netWorkResultEntity;
            }
            array = sInterceptors.toArray(new Interceptor[sInterceptors.size()]);
        }
        for (Interceptor interceptor : Arrays.asList(array)) {
            netWorkResultEntity = interceptor.intercept(netWorkResultEntity);
        }
        return netWorkResultEntity;
    }

    public interface Interceptor {
        NetWorkResultEntity intercept(NetWorkResultEntity entity);
    }
}
