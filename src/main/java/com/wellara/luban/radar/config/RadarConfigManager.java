/*
 * Singleton holding the current radar configs and keeping them fresh. init seeds them from bundled
 * backups chosen by environment, then replaces them with the last whole response cached in
 * SharedPreferences if that parses as a success with data. refreshConfigPeriodically then fetches
 * the config immediately, every ten minutes and whenever the uid changes, sending the stored ETag
 * so an unchanged config can come back as 304. Every result passes through onRefreshRadarConfig
 * under the instance lock, where new data is threshold-corrected, cached with its ETag and
 * reported to the observer. init must run before refreshConfigPeriodically, which does nothing
 * while no configs exist.
 */
package com.wellara.luban.radar.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.api.NetworkCallbackV3;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.luban.radar.config.backup.ProductionChineseRadarConfigBackup;
import com.wellara.luban.radar.config.backup.ProductionForeignRadarConfigBackup;
import com.wellara.luban.radar.config.backup.QaRadarConfigBackup;
import com.wellara.luban.radar.config.checker.RadarConfigThresholdChecker;
import com.wellara.luban.radar.config.checker.SerialNetworkRequestSynchronizer;
import com.wellara.luban.radar.config.dynamicurl.RadarConfigRefreshUrlProvider;
import com.wellara.luban.radar.config.env.EnvDetector;
import com.wellara.luban.radar.config.model.RadarConfigModel;
import com.wellara.luban.radar.config.model.RadarConfigResponse;
import com.wellara.luban.radar.config.obs.RadarConfigRefreshObserver;
import com.wellara.luban.radar.core.utils.UrlHelper;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.logger.IKLog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;

/**
 * 拨测配置管理器，负责配置对外接口，以及后台下发配置刷新
 */
public class RadarConfigManager {

    private static final String TAG = "RadarConfigManager";

    //后台刷新拨测配置周期
    private static final long REFRESH_PERIOD_MINUTES = 10;

    /**
     * SharedPreferences file name; the next two keys hold the last whole response JSON and its
     * ETag.
     */
    private static final String KEY_CONFIG_SP = "LUBAN_RADAR_CONFIG_SP";
    private static final String KEY_CONFIG_SP_WHOLE_CONFIG = "LUBAN_RADAR_CONFIG_SP_WHOLE_CONFIG";
    private static final String KEY_CONFIG_SP_ETAG = "LUBAN_RADAR_CONFIG_SP_ETAG";

    private static final RadarConfigManager sInstance = new RadarConfigManager();

    private final RadarConfigThresholdChecker mConfigChecker = new RadarConfigThresholdChecker();

    private SharedPreferences mStore;
    private ScheduledExecutorService mExecutor;

    private RadarConfigRefreshObserver mConfigRefreshObs;
    /**
     * Volatile because getCurrentRadarConfigs can read it from other threads while refreshes swap
     * in a new array.
     */
    private volatile RadarConfigModel[] mCurrentConfigs;

    /**
     * Becomes true after the first handled refresh result; from then on network failures are only
     * logged.
     */
    private boolean hasRefreshedConfigs = false;
    /**
     * Set once and never reset, so the periodic task and the uid observer are registered at most
     * once.
     */
    private boolean isRefreshConfigsPeriodically = false;

    private final SerialNetworkRequestSynchronizer networkRequestSynchronizer = new SerialNetworkRequestSynchronizer(true);

    private RadarConfigRefreshUrlProvider mUrlProvider;

    /**
     * When false, each refresh returns before building a request, but the scheduled task keeps
     * firing.
     */
    private boolean mRefreshConfigEnable = true;

    public void setRefreshConfigEnable(boolean refreshConfigEnable) {
        this.mRefreshConfigEnable = refreshConfigEnable;
    }

    private RadarConfigManager() {

    }

    public static RadarConfigManager getInstance() {

        return sInstance;
    }

    /**
     * 初始化: 初始化配置信息
     *
     * @param context          构造配置存储器（SharePreferences）使用
     * @param executor         配置刷新周期任务执行器
     * @param urlProvider      配置刷新url provider
     */
    public void init(Context context,
                     ScheduledExecutorService executor,
                     RadarConfigRefreshUrlProvider urlProvider) {

        // Each of the three parts is set only on the first call that finds it unset, so a later
        // init cannot swap the provider, executor or store.
        if (mUrlProvider == null) {
            mUrlProvider = urlProvider;

            boolean isProductEnv = new EnvDetector(urlProvider).isProductionEnv();
            // Production starts with two backups, Chinese and foreign; any other environment
            // starts with the single QA backup.
            if (isProductEnv) {

                mCurrentConfigs = new RadarConfigModel[2];
                mCurrentConfigs[0] = mConfigChecker.correctThreshold(new ProductionChineseRadarConfigBackup());
                mCurrentConfigs[1] = mConfigChecker.correctThreshold(new ProductionForeignRadarConfigBackup());
            } else {

                mCurrentConfigs = new RadarConfigModel[1];
                mCurrentConfigs[0] = mConfigChecker.correctThreshold(new QaRadarConfigBackup());
            }
        }

        if (mExecutor == null) {
            mExecutor = executor;
        }

        // The cached response is only read the first time the store is created; a missing,
        // unparseable or unsuccessful cache leaves the backups in place.
        if (mStore == null) {

            mStore = context.getSharedPreferences(KEY_CONFIG_SP, Context.MODE_PRIVATE);

            String json = mStore.getString(KEY_CONFIG_SP_WHOLE_CONFIG, null);
            if (TextUtils.isEmpty(json)) {
                return;
            }

            RadarConfigResponse response = Jsons.parseJson(json, RadarConfigResponse.class);
            if (response == null || !response.isSuccess() || response.data == null) {
                return;
            }

            // A cached config replaces the backups with a single-element array, even in production
            // where there were two.
            mCurrentConfigs = new RadarConfigModel[]{mConfigChecker.correctThreshold(response.data)};

            // 上次配置非兜底配置, 则通知一次
            notifyConfigRefresh(false, false, mCurrentConfigs);
        }
    }

    public boolean hasRefreshedConfigs() {
        return hasRefreshedConfigs;
    }

    /**
     * 定期刷新配置
     */
    public void refreshConfigPeriodically() {

        // Guards against scheduling before init has produced any configs.
        if (mCurrentConfigs == null) {

            return;
        }

        if (isRefreshConfigsPeriodically) {

            return;
        }

        isRefreshConfigsPeriodically = true;

        // 定时刷新
        ScheduledExecutorService executor = mExecutor != null
                ? mExecutor
                : Executors.newSingleThreadScheduledExecutor();
        // A fallback executor created here is stored so later code reuses it instead of creating
        // another.
        if (mExecutor == null) {

            mExecutor = executor;
        }

        // Initial delay 0 runs the first refresh at once; after that it repeats every
        // REFRESH_PERIOD_MINUTES, i.e. every 10 minutes.
        executor.scheduleAtFixedRate(
                this::refreshRadarConfig,
                0,
                REFRESH_PERIOD_MINUTES,
                TimeUnit.MINUTES);

        // 环境变化后刷新
        AtomManager.getInstance().addAtomObserver(new AtomManager.AtomObserver() {
            @Override
            public void onOaidAcquired(String oaid) {

            }

            @Override
            public void onSmidAcquired(String smid) {

            }

            @Override
            public void onUidUpdated(String uid) {

                refreshRadarConfig();
            }
        });
    }

    /**
     * Synchronized on the instance, the same lock onRefreshRadarConfig uses, so timer and
     * uid-triggered refreshes build requests one at a time.
     */
    private synchronized void refreshRadarConfig() {

        if (!mRefreshConfigEnable) {
            IKLog.i(TAG, "拨测配置刷新已关闭, 本次不触发更新配置事件");
            return;
        }

        BaseRequest baseRequest = new BaseRequest();

        String url = getConfigRefreshUrl();
        // An empty URL comes from getConfigRefreshUrl when the provider has none or the URL cannot
        // be built; the refresh is skipped without notifying.
        if (TextUtils.isEmpty(url)) {

            IKLog.i(TAG, "无法获取拨测配置拉取地址, 本次不触发更新配置事件");

            return;
        }

        baseRequest.reqUrl = url;
        baseRequest.reqType = IKNetworkManager.REQ_TYPE.GET;

        String lastETag = getLastETag();
        // Sending the stored ETag as If-None-Match lets the server answer 304 when the config has
        // not changed.
        if (!TextUtils.isEmpty(lastETag)) {

            baseRequest.headers = new HashMap<>();
            baseRequest.headers.put("If-None-Match", lastETag);
        }

        IKLog.i(TAG, String.format("开始请求拨测配置, url=%s, ETag=%s", url, lastETag));

        networkRequestSynchronizer.append(baseRequest, new NetworkCallbackV3<String>() {

            @Override
            public void onFailure(int code, String message, Throwable e) {

                IKLog.w(TAG,
                        String.format(Locale.ENGLISH, "refresh config failed: code=%d, msg=%s, e=%s", code, message, e)
                );

                // Once any result has been handled, a failed refresh keeps the current configs and
                // tells the observer nothing.
                if (hasRefreshedConfigs) {

                    return;
                }

                // Before the first result, a failure is reported as unchanged local data, so the
                // observer still hears once with the current configs.
                onRefreshRadarConfig(false, false, null, "", lastETag);
            }

            @Override
            public void onSuccess(String traceId, int code, Headers headers, String json) {

                String eTag = headers.get("ETag");

                // 304 carries no body and keeps the current configs; any other successful code is
                // treated as a new config JSON.
                if (code == 304) {

                    onRefreshRadarConfig(false, true, null, traceId, eTag);

                } else {

                    onRefreshRadarConfig(true, true, json, traceId, eTag);
                }
            }
        });
    }

    /**
     * Every path ends with hasRefreshedConfigs true and exactly one notification. Unchanged data
     * notifies (false, isFromServer); an empty body, a parse failure, an error response or null
     * data notify (false, false), all with the current configs; only usable data notifies true.
     */
    private synchronized void onRefreshRadarConfig(boolean needUpdate, boolean isFromServer, String json, String traceId, String etag) {
        if (!needUpdate) {

            hasRefreshedConfigs = true;

            IKLog.i(TAG, String.format("refresh radar config: no changed, data from %s, traceId=%s, ETag=%s", isFromServer ? "server" : "local", traceId, etag));
            notifyConfigRefresh(false, isFromServer, mCurrentConfigs);
            return;
        }

        if (TextUtils.isEmpty(json)) {

            hasRefreshedConfigs = true;
            IKLog.d(TAG, "refresh radar config failed: " + " json is empty");
            notifyConfigRefresh(false, false, mCurrentConfigs);
            return;
        }

        // 解析配置
        RadarConfigResponse response = Jsons.parseJson(json, RadarConfigResponse.class);

        if (response == null) {

            hasRefreshedConfigs = true;
            IKLog.d(TAG, "refresh radar config failed: " + " json parse failed, traceId = " + traceId);
            notifyConfigRefresh(false, false, mCurrentConfigs);
            return;
        }

        if (!response.isSuccess()) {

            hasRefreshedConfigs = true;
            IKLog.d(TAG, String.format("refresh radar config failed: " +
                            " errorCode=%s, errorMsg=%s, traceId=%s, ETag=%s",
                    response.dm_error,
                    response.error_msg,
                    traceId,
                    etag));
            notifyConfigRefresh(false, false, mCurrentConfigs);
            return;
        }

        if (response.data == null) {

            hasRefreshedConfigs = true;
            IKLog.d(TAG, String.format(
                            "refresh radar config failed: " +
                            " cause null data, errorCode=%s, errorMsg=%s, traceId=%s, ETag=%s",
                            response.dm_error,
                            response.error_msg,
                            traceId,
                            etag));
            notifyConfigRefresh(false, false, mCurrentConfigs);
            return;
        }

        // Starts as the current configs; only data marked as from the server replaces them and is
        // cached.
        RadarConfigModel[] tempConfigs = this.mCurrentConfigs;

        // 缓存 配置
        if (isFromServer) {

            // 修正配置
            RadarConfigModel finalStructV2ConfigModel = mConfigChecker.correctThreshold(response.data);

            // The server config replaces the array with one element, dropping the second
            // production backup.
            tempConfigs = new RadarConfigModel[]{finalStructV2ConfigModel};
            this.mCurrentConfigs = tempConfigs;
            // Written after the in-memory swap, so the stored JSON and ETag are what the next init
            // and request will use.
            cacheRadarConfig(json, etag);

            IKLog.i(TAG,
                    String.format(
                            Locale.ENGLISH,
                            "refresh radar the newest config success: " +
                                    "[%s] trace=%s, ETag=%s, enable=%s, " +
                                    "tcp ping enable=%s, " +
                                    "icmp ping enable=%s, " +
                                    "http ping enable=%s, " +
                                    "traceroute enable=%s",
                            finalStructV2ConfigModel.dialRadarName,
                            traceId,
                            etag,
                            finalStructV2ConfigModel.enable,
                            finalStructV2ConfigModel.tcpPingConfigModel != null && finalStructV2ConfigModel.tcpPingConfigModel.getOpen(),
                            finalStructV2ConfigModel.icmpPingConfigModel != null && finalStructV2ConfigModel.icmpPingConfigModel.getOpen(),
                            finalStructV2ConfigModel.httpPingConfigModel != null && finalStructV2ConfigModel.httpPingConfigModel.getOpen(),
                            finalStructV2ConfigModel.traceRouteConfigModel != null && finalStructV2ConfigModel.traceRouteConfigModel.getOpen()));
        }

        hasRefreshedConfigs = true;

        notifyConfigRefresh(true, isFromServer, tempConfigs);
    }

    public void setConfigRefreshObserver(RadarConfigRefreshObserver obs) {

        this.mConfigRefreshObs = obs;
    }

    public RadarConfigModel[] getCurrentRadarConfigs() {

        return mCurrentConfigs;
    }

    /**
     * The observer runs synchronously on the calling thread, inside the lock when called from
     * onRefreshRadarConfig.
     */
    private void notifyConfigRefresh(boolean isUpdatedSucceeded, boolean isFromServer, @Nullable final RadarConfigModel[] newConfigs) {

        if (mConfigRefreshObs != null) {

            mConfigRefreshObs.onRefresh(isUpdatedSucceeded, isFromServer, newConfigs);
        }
    }

    private String getConfigRefreshUrl() {
        String url = mUrlProvider.getRefreshUrl();

        if (TextUtils.isEmpty(url)) {

            return "";
        }

        // Example: a provider URL plus atom parameters goes through makeUrlSafely; a null result
        // becomes "", which refreshRadarConfig treats as no URL.
        Map<String, String> params = AtomManager.getInstance().getAtomModel().toNewMap();
        String validUrl = UrlHelper.makeUrlSafely(url, params);
        if (validUrl == null) {

            validUrl = "";
        }

        return validUrl;
    }

    private String getLastETag() {

        // Null before init has created the store, so such requests go out without If-None-Match.
        return mStore != null
                ? mStore.getString(KEY_CONFIG_SP_ETAG, null)
                : null;
    }

    private void cacheRadarConfig(String configJson, String eTag) {

        if (mStore != null) {

            // 本次最新配置缓存起来
            mStore.edit().putString(KEY_CONFIG_SP_WHOLE_CONFIG, configJson).commit();
            // Config and ETag are committed synchronously in two separate edits, config first.
            mStore.edit().putString(KEY_CONFIG_SP_ETAG, eTag).commit();
        }
    }
}
