/*
 * Prepares the OkHttpClient shared through IKNetworkManager and ties DNS optimization to auth
 * state. Before auth it turns DNS optimization off, then either builds a new client or extends the
 * manager's existing one with the sign interceptor, HTTP event listener and DNS optimization, and
 * installs the result back into the manager. After auth, and on every setAuthStatus call, only the
 * DNS optimization switch changes.
 */
package com.wellara.luban.launcher.libs.ikbasenetwork;

import android.app.Application;
import android.content.Context;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.utils.SSLFactory;
import com.quavatro.ingkee.ikdnsoptimize.adapter.DnsOptimizeAdapter;
import com.quavatro.ingkee.ikdnsoptimize.core.InKeDns;
import com.quavatro.ingkee.iknetworksigner.IKSecureSignInterceptor;
import com.quavatro.ingkee.ikrequestobfuscation.InKeRequestObfuscation;
import com.quavatro.ingkee.network.quality.HttpEventListener;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class IKBaseNetworkSetupHelper {
    private IKBaseNetworkSetupHelper() {
    }

    public static void initLibBeforeAuth(Context applicationContext) {
        // 鉴权前关闭dns优化
        DnsOptimizeAdapter.setEnable(false);

        // 延用IKNetworkManager内部client, 添加DnsOptimize
        OkHttpClient client = IKNetworkManager.getInstance().getClient();
        // With no existing client, a fresh one is built. Otherwise the existing client's settings
        // are kept and only the missing pieces are added.
        client = client == null ?
                buildCustomClient(applicationContext) : rebuildCustomClient(client, applicationContext);
        IKNetworkManager.getInstance().init(client);
    }

    public static void initLibAfterAuth() {
        setAuthStatus(true);
    }

    public static void setAuthStatus(boolean status) {
        DnsOptimizeAdapter.setEnable(status);
    }

    private static OkHttpClient buildCustomClient(Context applicationContext) {
        // If getCacheDir returns null, the files directory holds the HTTP cache instead.
        File dir = applicationContext.getCacheDir();
        dir = dir == null ?
                applicationContext.getFilesDir() : dir;

        // Uses a 15-second connect timeout, 20-second write and read timeouts, and a 10 * 1024 *
        // 1024 = 10,485,760 byte (10 MiB) response cache.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .addInterceptor(new IKSecureSignInterceptor(applicationContext))
                .addInterceptor(new InKeRequestObfuscation())
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(dir.getAbsoluteFile(), 10 * 1024 * 1024))
                .sslSocketFactory(SSLFactory.sslContext.getSocketFactory(), SSLFactory.xtm)
                .eventListenerFactory(HttpEventListener.FACTORY);

        // The cast requires the passed context to be the Application itself. The URL lambda is
        // evaluated only when the DNS adapter calls it, so ServiceInfoManager is consulted at that
        // point, not at build time.
        return DnsOptimizeAdapter.build((Application) applicationContext, builder,
                () -> ServiceInfoManager.getInstance().getUrl("CONNECT_CONFIG_REFRESH"));
    }

    private static OkHttpClient rebuildCustomClient(OkHttpClient client, Context applicationContext) {
        // Checks for an existing IKSecureSignInterceptor so that a client which already signs
        // requests does not get a second one.
        List<Interceptor> interceptors = client.interceptors();
        boolean containsSignInterceptor = false;
        if (interceptors != null) {
            for (Interceptor interceptor : interceptors) {
                if (interceptor instanceof IKSecureSignInterceptor) {
                    containsSignInterceptor = true;
                    break;
                }
            }
        }

        EventListener.Factory listenerFactory = client.eventListenerFactory();
        // Compares against the shared FACTORY instance. Any other listener factory is replaced by
        // it, not combined with it.
        boolean containsListener = HttpEventListener.FACTORY.equals(listenerFactory);
        boolean containsIkDns = client.dns() instanceof InKeDns;

        OkHttpClient.Builder builder = client.newBuilder();
        if (!containsSignInterceptor) {
            builder.addInterceptor(new IKSecureSignInterceptor(applicationContext));
        }

        if (!containsListener) {
            builder.eventListenerFactory(HttpEventListener.FACTORY);
        }

        // A client whose dns is already InKeDns is built as is; any other client is wrapped
        // through DnsOptimizeAdapter.
        OkHttpClient result = containsIkDns ?
                builder.build() : DnsOptimizeAdapter.build((Application) applicationContext, builder,
                () -> ServiceInfoManager.getInstance().getUrl("CONNECT_CONFIG_REFRESH"));

        return result;
    }
}
