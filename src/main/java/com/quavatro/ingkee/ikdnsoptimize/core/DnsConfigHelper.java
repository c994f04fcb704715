/*
 * Fetches the HTTP DNS config with OkHttp while the app is in the foreground and the user has DNS
 * enabled. It applies the refresh interval, server switch and IPv6 settings, then runs
 * AppPingHelper on a new thread. After each response or failure, a Handler message schedules the
 * next fetch refreshTime seconds later. Going to the background or calling setEnable(false)
 * removes the pending message. init must run first, on a thread with a Looper, because the Handler
 * binds to the caller's Looper; before that, setEnable only records the flag.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.ikdnsoptimize.utils.UrlHelper;
import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.logger.IKLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @description httpdns配置信息拉取
 */
public class DnsConfigHelper {

    private static final String TAG = "DnsConfigHelper";

    /**
     * Seconds between fetches; refresh multiplies it by 1000 to get the delay in milliseconds.
     */
    private static final int DEFAULT_REFRESH_TIME = 30; //秒
    private static final int MSG_REFRESH = 0x01;

    private volatile boolean enableByUser = true;
    /**
     * Volatile because it is written on OkHttp's callback thread and read elsewhere.
     */
    private volatile boolean enableByServer = true;
    private volatile int refreshTime = DEFAULT_REFRESH_TIME;

    private OkHttpClient okHttpClient;
    private UrlFactory urlFactory;

    private static final DnsConfigHelper INSTANCE = new DnsConfigHelper();
    /**
     * Also serves as the marker that init has already run.
     */
    private static Handler sRefreshHandler;

    public static DnsConfigHelper getInstance() {
        return INSTANCE;
    }

    private DnsConfigHelper() {

    }

    public void init(Application application, OkHttpClient okHttpClient, UrlFactory urlFactory) {
        // A repeated init still replaces the client and URL factory before returning early.
        this.okHttpClient = okHttpClient;
        this.urlFactory = urlFactory;

        if (sRefreshHandler != null) {
            IKLog.d(TAG, "You has been initialized 'DnsConfigHelper'.");
            return;
        }

        sRefreshHandler = getRefreshHandler();

        AppStatusHelper.attach(application, new AppStatusHelper.AppStatusChangedListener() {
            @Override
            public void onChanged(boolean isForeground) {

                // When the user has disabled DNS, neither start nor stop runs. Any message already
                // queued still rechecks the flag in handleMessage before fetching.
                if (!isEnableDNS()) { // user disable
                    IKLog.i(TAG, "user disable, so do not update dns optimize ip in this time.");
                    return;
                }

                if (isForeground) {
                    startRefreshConfig();
                } else {
                    stopRefreshConfig();
                }
            }
        });

    }

    private void startRefreshConfig() {
        if (sRefreshHandler == null || okHttpClient == null || urlFactory == null) {
            IKLog.e(TAG, "You must init 'DnsConfigHelper', before calling this function.");
            return;
        }

        // The atom model's map is passed along with the factory's URL to build the request URL. An
        // empty result returns without scheduling a refresh, so polling pauses until the next
        // foreground or setEnable(true).
        final String url = UrlHelper.makeUrlSafely(urlFactory.get(), AtomManager.getInstance().getAtomModel().toNewMap());
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Request request = new Request.Builder()
            .get().url(url)
            .build();
        // enqueue runs the request asynchronously, and these callbacks run on an OkHttp thread
        // rather than the handler's thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed fetch still schedules the next attempt, keeping the polling loop alive.
                refresh();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.body() != null) {
                    String jsonStr = response.body().string();
                    if (!TextUtils.isEmpty(jsonStr)) {
                        // If parsing yields null, the old settings stay in place, but a refresh is
                        // still scheduled below.
                        DnsConfigInfo configInfo = Jsons.fromJson(jsonStr, DnsConfigInfo.class);
                        if (configInfo != null) {
                            updateGlobalConfig(configInfo);
                            startPing(configInfo);
                        }
                    }
                }
                refresh();
            }

            // AppPingHelper pings every IP sequentially, so the work is moved off the OkHttp
            // callback thread. When the server switch is off, the config is still applied but no
            // pinging happens.
            private void startPing(final DnsConfigInfo configInfo) {
                if (!enableByServer) {
                    return;
                }
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AppPingHelper.getInstance().start(configInfo);
                    }
                }).start();
            }

            private void refresh() {
                // Removing first keeps at most one refresh pending. With refreshTime 30, the next
                // fetch is posted 30000 ms later.
                sRefreshHandler.removeMessages(MSG_REFRESH);
                sRefreshHandler.sendEmptyMessageDelayed(MSG_REFRESH, refreshTime * 1000L);
            }

            private void updateGlobalConfig(DnsConfigInfo configInfo) {
                // A zero or negative timeout keeps the previous interval.
                if (configInfo.httpdns_refresh_timeout > 0) {
                    refreshTime = configInfo.httpdns_refresh_timeout; //秒
                }
                enableByServer = configInfo.httpdns_switch;

                /**
                 * Ipv6 优化flag（开关）
                 */
                InKeDns.setIpv6First(configInfo.httpdns_ipv6_first);
                /**
                 * Ipv6 优化策略的毫秒抖动时间
                 */
                try {
                    // An unparsable value leaves the previous leeway in place.
                    IPSelectionAlgorithm.setIpv6AcceptableLeeway(Long.parseLong(configInfo.httpdns_ipv6_leeway));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                /**
                 * Ipv6 优化策略的百分比抖动
                 */
                try {
                    IPSelectionAlgorithm.setIpv6AcceptableLeewayPercent(Double.parseDouble(configInfo.httpdns_ipv6_leeway_percent));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void stopRefreshConfig() {

        if (sRefreshHandler == null) {
            return;
        }

        sRefreshHandler.removeMessages(MSG_REFRESH);
    }

    /**
     * The flag is stored even before init; only after init does it also start or stop polling.
     */
    public void setEnable(boolean enable) {
        enableByUser = enable;
        IKLog.i(TAG, String.format("DnsConfigHelper setEnable = %s", enable));

        if (sRefreshHandler == null || okHttpClient == null || urlFactory == null) {
            IKLog.i(TAG, "DnsConfigHelper has been not initialized, so just modify flag");
            return;
        }

        if (enable) {
            startRefreshConfig();
        } else {
            stopRefreshConfig();
        }
    }

    /**
     * Reflects only the user flag; the server switch is read separately through enableFromServer.
     */
    public boolean isEnableDNS() {
        return enableByUser;
    }

    boolean enableFromServer() {
        return enableByServer;
    }

    private Handler getRefreshHandler() {
        return new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                DnsConfigHelper configHelper = getInstance();
                // The flags are checked again when the message fires, because the app may have
                // gone to the background or been disabled after the message was posted.
                if (configHelper.isEnableDNS() && AppStatusHelper.isForeground()) {
                    configHelper.startRefreshConfig();
                }
                // Returning true marks the message as handled by this callback.
                return true;
            }
        });
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }
}
