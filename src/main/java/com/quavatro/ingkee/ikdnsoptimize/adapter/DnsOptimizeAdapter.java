package com.quavatro.ingkee.ikdnsoptimize.adapter;

import android.app.Application;

import com.quavatro.ingkee.ikdnsoptimize.core.DnsConfigHelper;
import com.quavatro.ingkee.ikdnsoptimize.core.InKeDns;
import com.quavatro.ingkee.ikdnsoptimize.core.UrlFactory;

import okhttp3.OkHttpClient;

/**
 * 为 OkHttpClient 接入 HttpDns 优化: 使用 {@link InKeDns}, 并在前台时按 urlFactory 给出的地址拉取配置、ping 优选 ip
 */
public class DnsOptimizeAdapter {

    public static void setEnable(boolean enable) {
        DnsConfigHelper.getInstance().setEnable(enable);
    }

    public static OkHttpClient build(Application application, OkHttpClient.Builder builder, UrlFactory urlFactory) {
        OkHttpClient client = builder.dns(new InKeDns()).build();
        DnsConfigHelper.getInstance().init(application, client, urlFactory);
        return client;
    }
}
