/*
 * Implements NvwaNetworkService by storing the init Context in AppContext and keeping a single
 * HttpInterceptor. The setter replaces that interceptor and the getter returns it, or null until
 * one is set.
 */
package app.context.network;

import android.content.Context;

import app.context.AppContext;

import com.obronix.common.network.api.HttpInterceptor;
import com.obronix.common.network.api.NvwaNetworkService;

public class NetworkServiceImpl implements NvwaNetworkService {

    public HttpInterceptor httpInterceptor;

    @Override
    public void init(Context context) {
        AppContext.setContext(context);
    }

    @Override
    public void setHttpInterceptor(HttpInterceptor httpInterceptor) {
        this.httpInterceptor = httpInterceptor;
    }

    @Override
    public HttpInterceptor getHttpInterceptor() {
        return httpInterceptor;
    }
}
