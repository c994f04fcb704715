/*
 * Singleton that keeps connection settings current by fetching them over HTTP, parsing the IPv4
 * hosts, IPv6 hosts and per-channel settings into a ConnConfig and passing it to
 * LuBanCommManager.refresh. The three-argument refreshConfig must run first: it clears isStop,
 * creates a main-looper Handler, and hooks app foreground/background changes and network-change
 * broadcasts; until then the callback variant fails with USER_STOP. Each finished request,
 * successful or not, posts the next run 30 seconds later, and scheduleRefreshConnConfig acts only
 * while isScheduling is set and isStop is clear. While no IPs are cached, failures are also
 * reported as a ConfigPrimeRefreshFailedEvent.
 */
package com.wellara.luban.comm.adapter.config;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvoria.utils.iklifecycle.ForeBackgroundListener;
import com.syvoria.utils.iklifecycle.IKLifecycleMonitor;
import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.luban.comm.adapter.config.event.ConfigPrimeRefreshFailedEvent;
import com.wellara.luban.comm.adapter.network.ConnConfigResponse;
import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.conn.conn.channel.factory.InKeConnChannelFactoryLoader;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV4;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV6;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.facade.config.ConnConfig;
import com.wellara.luban.comm.facade.config.IpManager;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import okhttp3.Headers;

/***
  周期性调接口刷新连接配置的类
*/
public class ConnConfigRefreshExecutor {

    private static final String TAG = "RefreshExecutor";

    private static final String CONN_CONFIG_URL_KEY = "CONNECT_CONFIG_REFRESH";

    public static ConnConfigRefreshExecutor getInstance() {
        return INSTANCE;
    }

    private static final ConnConfigRefreshExecutor INSTANCE = new ConnConfigRefreshExecutor();


    /**
     * Created on the main looper by the first start call; once it is non-null the listeners are
     * already registered, so later start calls only reschedule.
     */
    private Handler mTaskScheduler;

    /**
     * Starts true, so nothing refreshes before the start call; stopRefreshConfig sets it back.
     */
    private volatile boolean isStop = true;
    /**
     * Cleared when the app goes to background or refresh is stopped; a delayed run that fires
     * afterwards does nothing.
     */
    private volatile boolean isScheduling;

    private LuBanCommManager mInkeConnApi;

    private ConnConfigRefreshExecutor() {
    }

    /**
     * Start entry point. The first call registers the listeners and refreshes at once on the
     * calling thread; later calls post a refresh one second out if scheduling was off. The context
     * is used only on the first call, and each call replaces the stored api.
     */
    public void refreshConfig(Application context, LuBanCommManager api, String isFirst) {
        IKLog.i(TAG, "startRefreshConfig");
        this.isStop = false;
        this.mInkeConnApi = api;
        if (this.mTaskScheduler != null) {
            if (isScheduling == false) {
                isScheduling = true;
                // Clearing queued tasks first avoids stacking a second delayed refresh on one
                // already pending.
                mTaskScheduler.removeCallbacksAndMessages(null);
                mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 1000);
            }
            return;
        }

        mTaskScheduler = new Handler(Looper.getMainLooper());
        IKLifecycleMonitor.getInstance().registerForeBackgroundListener(new ForeBackgroundListener() {
            @Override
            public void onForeground() {
                // The flag is set even while stopped, but the one-second repost happens only when
                // not stopped.
                if (isScheduling == false) {
                    isScheduling = true;
                    //上次在后台的时候取消的，要重新排期
                    if (!isStop) {
                        mTaskScheduler.removeCallbacksAndMessages(null);
                        mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(), 1000);
                    }
                }
            }

            @Override
            public void onBackground() {
                // Clearing isScheduling is what halts the cycle in background: a refresh already
                // posted still fires, but scheduleRefreshConnConfig sees the flag off and does
                // nothing.
                mTaskScheduler.removeCallbacks(null);
                isScheduling = false;
            }
        });
        // Network changes call refreshConfig(null) directly, regardless of isScheduling, as long
        // as isStop is clear.
        ConnConfigAutoRefresh.registerBy(context);
        isScheduling = true;
        // The first refresh runs right away instead of after a delay.
        scheduleRefreshConnConfig();

    }

    public void stopRefreshConfig() {
        IKLog.i(TAG, "stopRefreshConfig");
        isStop = true;
        isScheduling = false; //重置这个标志位，保证scheduleRefreshConnConfig内isScheduling能被置位
        if (mTaskScheduler != null) {
            mTaskScheduler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Target of every delayed post; both flags are rechecked when it fires, so a stop or
     * background move made after posting cancels the run.
     */
    private void scheduleRefreshConnConfig() {
        if (isScheduling && !isStop) {
            refreshConfig(null);
        }
    }

    public boolean isStop() {
        return isStop;
    }

    /**
     * 主动去刷新连接配置
     */
    public void refreshConfig(ConnConfigRefreshCallback callback) {
        // isStop starts true, so a call made before the start method always ends here.
        if (isStop) {
            if (callback != null) callback.onFailed(ConnConfigRefreshCallback.USER_STOP, "refresh is stop");
            return;
        }

        // Drops any pending periodic run; the response handler posts the next one, so a manual
        // refresh restarts the 30-second countdown.
        if (mTaskScheduler != null)
            mTaskScheduler.removeCallbacksAndMessages(null);

        String refreshUrl = ServiceInfoManager.getInstance().getUrl(CONN_CONFIG_URL_KEY);
        BaseRequest request = new BaseRequest();
        // Query string is built from the atom parameters; see buildUrl.
        request.reqUrl = buildUrl(refreshUrl);

        request.reqType = IKNetworkManager.REQ_TYPE.GET;
        IKNetworkManager.getInstance().getAsyncHttp(request, new NetworkCallbackV3<String>() {
            @Override
            public void onSuccess(String traceId, int code, Headers headers, String response) {
                Handler hand = mTaskScheduler;
                if (hand != null) {
                    // Rescheduling comes before parsing, so a bad or empty response still keeps
                    // the 30-second cycle going.
                    hand.removeCallbacksAndMessages(null);
                    //循环调度
                    mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(),
                        30 * 1000);
                }
                ConnConfigResponse resp = ConnConfigResponse.fromJson(response);
                // Treated as a failure when parsing fails or neither the IPv4 list nor the IPv6
                // list has entries; one non-empty list is enough to proceed.
                if (resp == null || ((resp.single_ips == null || resp.single_ips.isEmpty()) && (resp.link_ipv6s == null || resp.link_ipv6s.isEmpty()))) {
                    int dmError;
                    String msg;
                    if (resp == null) {
                        dmError = -1;
                        msg = "parse failed";
                    } else {
                        msg = resp.error_msg;
                        dmError = resp.dm_error;
                    }
                    // The event is raised only when no IP is cached; with a cache, only the
                    // callback learns of the failure.
                    if (hasNoIpCache()) {
                        String msgData = String.format("traceId=%s, code=%s, dm_error=%s, error_msg=%s ", traceId, code, dmError, msg);
                        LuBanCommManager api = mInkeConnApi;
                        if (api != null) {
                            ConfigPrimeRefreshFailedEvent event = new ConfigPrimeRefreshFailedEvent();
                            // Example: HTTP 200 with dm_error 0 but both lists empty gives
                            // DATA_FAILED, as does a parse failure with HTTP 200 since resp is
                            // null; HTTP 500, or a non-zero dm_error, gives -1.
                            event.iKBaseNetworkCode = resp != null && resp.dm_error != 0 || code != 200 ? -1 : ConnConfigRefreshCallback.DATA_FAILED;
                            event.failedMsg = msgData;
                            event.statusCode = code;
                            event.dmError = dmError;

                            api.fireUserEvent(event);
                        }
                    }
                    if (callback != null) {
                        // Same test as the event code: a server or HTTP error maps to
                        // RESPONSE_FAILED, anything else to DATA_FAILED.
                        if (resp != null && resp.dm_error != 0 || code != 200) {
                            callback.onFailed(ConnConfigRefreshCallback.RESPONSE_FAILED, String.format("traceId=%s, code=%s, dm_error=%s, error_msg=%s", traceId, code, dmError, msg));
                        } else {
                            callback.onFailed(ConnConfigRefreshCallback.DATA_FAILED, String.format("single_ips=null or empty, traceId=%s, error_msg=%s", traceId, msg));
                        }
                    }
                    return;
                }

                // Reached with at least one raw IPv4 or IPv6 entry, yet malformed entries are
                // dropped during parsing, so the resulting host lists can still be empty.
                ConnConfig connConfig = parseConnConfig(resp);

                if (mInkeConnApi != null)
                    mInkeConnApi.refresh(connConfig);

                if (callback != null)
                    callback.onSuccess(connConfig);

            }

            @Override
            public void onFailure(int iKBaseNetworkCode, String s, Throwable throwable) {
                Handler hand = mTaskScheduler;
                if (hand != null) {
                    hand.removeCallbacksAndMessages(null);
                    //循环调度
                    mTaskScheduler.postDelayed(() -> scheduleRefreshConnConfig(),
                        30 * 1000);
                }
                String errorMsg = String.format("IKBaseNetwork errorCode=%s, msg=%s, e=%s", iKBaseNetworkCode, s, throwable);
                // Like the success path, the event fires only while the IP cache is empty and an
                // api has been set.
                if (hasNoIpCache() && mInkeConnApi != null) {
                    ConfigPrimeRefreshFailedEvent event = new ConfigPrimeRefreshFailedEvent();
                    event.iKBaseNetworkCode = iKBaseNetworkCode;
                    event.failedMsg = errorMsg;
                    event.statusCode = -1;
                    event.dmError = -1;

                    mInkeConnApi.fireUserEvent(event);
                }

                if (callback != null) {
                    // Codes equal to one of the three callback constants pass through unchanged;
                    // any other network code is reported as IO_FAILED.
                    if (iKBaseNetworkCode == ConnConfigRefreshCallback.IO_FAILED) {
                        callback.onFailed(ConnConfigRefreshCallback.IO_FAILED, errorMsg);
                    } else if (iKBaseNetworkCode == ConnConfigRefreshCallback.RESPONSE_FAILED) {
                        callback.onFailed(ConnConfigRefreshCallback.RESPONSE_FAILED, errorMsg);
                    } else if (iKBaseNetworkCode == ConnConfigRefreshCallback.DATA_FAILED) {
                        callback.onFailed(ConnConfigRefreshCallback.DATA_FAILED, errorMsg);
                    } else {
                        callback.onFailed(ConnConfigRefreshCallback.IO_FAILED, errorMsg);
                    }
                }
            }
        });
    }

    private boolean hasNoIpCache() {
        return IpManager.isEmpty();
    }

    private ConnConfig parseConnConfig(ConnConfigResponse resp) {
        // One timestamp shared by every address parsed from this response.
        long curTime = System.currentTimeMillis();
        ConnConfig connConfig = new ConnConfig();
        //timeout config
        connConfig.connect_timeout = resp.connect_timeout;
        connConfig.handshake_timeout = resp.handshake_timeout;
        connConfig.login_timeout = resp.login_timeout;
        connConfig.heartbeat_interval = resp.heartbeat_interval;
        connConfig.subscribe_timeout = resp.subscribe_timeout;
        connConfig.backup_connect_timeout = resp.backup_connect_timeout;
        connConfig.backup_read_timeout = resp.backup_read_timeout;
        connConfig.single_backup_uri = resp.single_backup_uri;
        connConfig.link_session = resp.link_session;
        connConfig.qos_msg_cache_timeout = resp.qos_cache_timeout;
        connConfig.qos_msg_ack_interval = resp.qos_ack_interval;
        //ip config
        parseHostV4(resp, curTime, connConfig);
        parseHostV6(resp, curTime, connConfig);
        parseMultiChannelConfigs(resp, connConfig);

        ConnLog.d(TAG, "TimeConfig = " + connConfig);

        return connConfig;
    }

    private void parseMultiChannelConfigs(ConnConfigResponse resp, ConnConfig config) {
        // Only channel types with a registered factory are looked up; response entries for other
        // types are ignored, empty keys are skipped, and the list is replaced on every parse,
        // possibly empty.
        Set<String> supportChannelSet = InKeConnChannelFactoryLoader.supportTypes();
        config.channelConfigs = new ArrayList<>();
        for (String channelKey : supportChannelSet) {
            if (TextUtils.isEmpty(channelKey))
                continue;

            ChannelConfig channelCfg = resp.getChannelConfig(channelKey);
            if (channelCfg != null)
                config.channelConfigs.add(channelCfg);
        }
    }

    private void parseHostV6(ConnConfigResponse resp, long curTime, ConnConfig config) {
        config.hostV6 = new ArrayList<>();
        if (resp.link_ipv6s != null) {
            for (ConnConfigResponse.LinkAddress addr : resp.link_ipv6s) {
                if (addr == null) continue;
                try {
                    String ip = addr.ipv6;
                    // A null or non-numeric port throws NumberFormatException, so the entry is
                    // logged and skipped; an empty ip is skipped without a log.
                    int port = Integer.parseInt(addr.port);
                    if (!TextUtils.isEmpty(ip)) {
                        config.hostV6.add(new ConnSocketAddressV6(ip, port, curTime));
                    }
                } catch (NumberFormatException ignore) {
                    IKLog.w(TAG, "find wrong conn address: " + addr);
                }
            }
        }
    }

    private void parseHostV4(ConnConfigResponse resp, long curTime, ConnConfig connConfig) {
        connConfig.host = new ArrayList<>();
        if (resp.single_ips != null) {
            for (String singleIp : resp.single_ips) {
                if (!TextUtils.isEmpty(singleIp)) {
                    String[] pair = singleIp.split(":");
                    if (pair.length == 2) {
                        try {
                            connConfig.host.add(new ConnSocketAddressV4(
                                pair[0],
                                Integer.parseInt(pair[1]),
                                curTime
                            ));
                        } catch (NumberFormatException ignore) {
                            IKLog.w(TAG, "find wrong conn address: " + singleIp);
                        }
                    }
                }
            }
        }
    }

    private String buildUrl(String refreshUrl) {
        // Every atom parameter becomes a key=value pair with the value URL-encoded, each followed
        // by '&'.
        Map<String, String> map = AtomManager.getInstance().getAtomModel().toNewMap();
        StringBuilder builder = new StringBuilder(refreshUrl);
        builder.append("?");
        Set<Map.Entry<String, String>> entrysets = map.entrySet();
        for (Map.Entry<String, String> entry : entrysets) {
            builder.append(entry.getKey()).append("=").append(paramEncoder(entry.getValue())).append("&");
        }
        // Removes the trailing '&', or the '?' when the map is empty. Example: {a="x y"} gives
        // url?a=x+y& trimmed to url?a=x+y; an empty map returns the bare url.
        return builder.deleteCharAt(builder.length() - 1).toString();
    }

    private String paramEncoder(String key) {
        try {
            // UTF-8 form encoding turns spaces into '+'; on any exception, for example a null
            // value, the failure is logged and the raw value is returned.
            key = URLEncoder.encode(key, "UTF-8");
        } catch (Exception e) {
            ConnLog.e(TAG, "paramEncoder Error: " + key, null);
        }
        return key;
    }

}
