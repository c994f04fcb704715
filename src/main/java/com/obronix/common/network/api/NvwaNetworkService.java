/*
 * Service contract for initializing networking with the app context and holding the
 * HttpInterceptor.
 */
package com.obronix.common.network.api;

import android.content.Context;

public interface NvwaNetworkService {
    void setHttpInterceptor(HttpInterceptor interceptor);

    HttpInterceptor getHttpInterceptor();

    void init(Context appContext);
}
