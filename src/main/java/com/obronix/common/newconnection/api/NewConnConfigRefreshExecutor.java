/*
 * Periodically fetches connection configuration over HTTP while activities are started, and
 * applies it to the connection facade. Timing runs on a main-looper Handler, where one Runnable
 * performs the fetch. Every outcome (missing data, failure or success) reposts that Runnable 30
 * seconds later, and postSchedule keeps at most one run pending. isScheduling gates the loop:
 * startRefreshConfig or the first started activity turns it on, and it is turned off when the
 * started-activity count drops to zero. setConnData supplies the session and base URL that each
 * run reads.
 */
package com.obronix.common.newconnection.api;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.facade.InKeConnFacade;
import com.quavatro.ingkee.atom.AtomManager;

import app.net.protocol.address.Address;
import net.calnovan.ConnLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class NewConnConfigRefreshExecutor {

    public static final String TAG = "NewConnConfigRefreshExecutor";

    /**
     * Created eagerly; getInstance returns this field.
     */
    public static NewConnConfigRefreshExecutor INSTANCE = new NewConnConfigRefreshExecutor();

    public static NewConnConfigRefreshExecutor getInstance() {
        return INSTANCE;
    }

    /**
     * A value of 0 counts as unset, and the loop keeps waiting until it changes.
     */
    public long mApkSession;
    public String mRefreshConfigUrl;

    /**
     * Posts to the main looper, so every scheduled run executes on the main thread.
     */
    public Handler mTaskScheduler = new Handler(Looper.getMainLooper());
    /**
     * One fixed Runnable reference, so removeCallbacks in postSchedule can find and drop the
     * pending run.
     */
    private final Runnable mScheduleTask = this::scheduleRefreshConnConfig;
    /**
     * Each run checks this flag first; a run that finds it false returns without reposting, which
     * ends the loop.
     */
    public volatile boolean isScheduling;

    /**
     * Joins the atom parameters plus the session as key=value pairs, with only the values
     * URL-encoded. Example: base "/cfg" with map {a=1, session=42} gives "/cfg?a=1&session=42";
     * pair order follows the map's iteration.
     */
    private String buildUrl(String urlBase, long apkSession) {
        Map<String, String> map = AtomManager.getInstance().getAtomModel().toNewMap();
        // Overwrites any "session" entry that the atom map already holds.
        map.put("session", String.valueOf(apkSession));

        StringBuilder sb = new StringBuilder(urlBase);
        sb.append("?");

        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey()).append("=").append(paramEncoder(entry.getValue())).append("&");
        }

        // The map always contains at least "session", so the last character is a trailing '&' and
        // this removes it.
        return sb.deleteCharAt(sb.length() - 1).toString();
    }

    /**
     * On any exception the value is logged and returned unencoded. A null value makes encode
     * throw, so it ends up appended as the text "null".
     */
    private String paramEncoder(String value) {
        try {
            value = URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            ConnLogger.error(TAG, "paramEncoder Error: " + value, null);
        }
        return value;
    }

    private void postSchedule(long delayMillis) {
        // Clearing before posting means repeated calls push the single pending run later instead
        // of queueing several.
        mTaskScheduler.removeCallbacks(mScheduleTask);
        mTaskScheduler.postDelayed(mScheduleTask, delayMillis);
    }

    private void scheduleRefreshConnConfig() {
        if (!isScheduling) {
            return;
        }

        // Without a session or URL no request is sent; the check is simply retried after 30
        // seconds.
        if(mApkSession == 0 || TextUtils.isEmpty(mRefreshConfigUrl)) {
            ConnLogger.info(TAG, "null scheduleRefreshConnConfig");
            postSchedule(30 * 1000);
            return;
        }

        ConnLogger.info(TAG, "start scheduleRefreshConnConfig mRefreshConfigUrl = " + mRefreshConfigUrl + " mApkSession = " + mApkSession);
        BaseRequest request = new NewBaseRequest();
        request.reqUrl = buildUrl(mRefreshConfigUrl, mApkSession);

        request.reqType = IKNetworkManager.REQ_TYPE.GET;

        NewConnNetworkManager.getInstance().getAsyncHttp(request,
                new NewBaseResponse<NewConnConfigResponse>(NewConnConfigResponse.class),
                new NewConnNetworkManager.NetworkCallback<NewConnConfigResponse>() {
                    @Override
                    public void onFailure(int errorCode) {
                        ConnLogger.info(TAG, "scheduleRefreshConnConfig onFailure = " + errorCode);

                        postSchedule(30 * 1000);

                    }

                    @Override
                    public void onSuccess(NewConnConfigResponse resultEntity) {
                        ConnLogger.info(TAG, "scheduleRefreshConnConfig onSuccess = " + (resultEntity == null ? "resultEntity null" : resultEntity.toString()));

                        // Config is applied only when at least one server address came back;
                        // otherwise the response is ignored, but the loop still reposts.
                        if (resultEntity != null && resultEntity.single_ips != null && resultEntity.single_ips.size() > 0) {
                            InKeConnFacade.RefreshConfig config = new InKeConnFacade.RefreshConfig();
                            config.connectTimeout = resultEntity.connect_timeout;
                            config.handshakeTimeout = resultEntity.handshake_timeout;
                            config.loginTimeout = resultEntity.login_timeout;
                            config.heartbeatInterval = resultEntity.heartbeat_interval;
                            config.subscribeTimeout = resultEntity.subscribe_timeout;
                            config.backupConnectTimeout = resultEntity.backup_connect_timeout;
                            config.backupReadTimeout = resultEntity.backup_read_timeout;
                            config.backupUris = resultEntity.single_backup_uri;
                            config.serverList = new ArrayList<>();
                            for (String address : resultEntity.single_ips) {
                                if (!TextUtils.isEmpty(address)) {
                                    // Only "host:port" entries with exactly one colon are kept.
                                    // For example, "h:8080" becomes Address("h", 8080), while an
                                    // entry with no port or extra colons is skipped.
                                    String[] ipAndPort = address.split(":");
                                    if (ipAndPort.length == 2) {
                                        config.serverList.add(new Address(ipAndPort[0], Integer.parseInt(ipAndPort[1])));
                                    }
                                }
                            }

                            // Runs even when every entry was skipped, in which case serverList is
                            // empty.
                            InKeConnFacade.getInstance().refresh(config);
                        }
                        
                        // Reposted whether or not the config was applied, which keeps the
                        // 30-second cycle going.
                        postSchedule(30 * 1000);
                    }
                });
    }

    public void refreshConfig(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts started minus stopped activities; only this callback object uses it.
            public int mForegroundActivityCount = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                // Restarts the loop with a first run after 1 second. For example, A starts (count
                // 0 to 1, loop starts), then B starts (count 1 to 2, no repost while scheduling).
                if (mForegroundActivityCount <= 0 || !isScheduling) {
                    isScheduling = true;
                    postSchedule(1000);
                }

                mForegroundActivityCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mForegroundActivityCount--;
                if (mForegroundActivityCount <= 0) {
                    // Drops the pending run. A response still in flight may repost it, but that
                    // run sees isScheduling false and stops.
                    mTaskScheduler.removeCallbacksAndMessages(null);
                    isScheduling = false;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    /**
     * Only stored here; the next scheduled run picks the values up.
     */
    public void setConnData(long apkSession, String refreshConfigUrl) {
        mRefreshConfigUrl = refreshConfigUrl;
        mApkSession = apkSession;
    }

    public void startRefreshConfig() {
        // No-op while the loop is already running; otherwise the first run comes 1 second later.
        if (!isScheduling) {
            isScheduling = true;
            postSchedule(1000);
        }
    }
}
