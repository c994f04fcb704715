/*
 * Singleton that turns page, click and foreground/background callbacks from a behavior monitor
 * into tracking events. Each event goes through Trackers on the "batch" queue, and its name
 * carries an optional biz prefix. initAutoTrack must run once with a context and a config. It
 * reads the first-install flag from preferences, attaches the monitor listeners, starts a
 * one-minute heartbeat timer and fetches a remote upload whitelist asynchronously. That whitelist
 * (mAutoTracks) is shared state: until it arrives every page and click is uploaded, and afterwards
 * only names matching one of its regexes are. Other public methods send heartbeats on uid change,
 * build Base64 source info, report fragment screens and return view xpaths, and several of them
 * refuse to act before init completes.
 */
package com.quavatro.ingkee.autotrack;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.autotrack.model.AutoTrackConfigModel;
import com.quavatro.ingkee.autotrack.model.TrackAppClick;
import com.quavatro.ingkee.autotrack.model.TrackAppEnd;
import com.quavatro.ingkee.autotrack.model.TrackAppStart;
import com.quavatro.ingkee.autotrack.model.TrackAppViewScreenIn;
import com.quavatro.ingkee.autotrack.model.TrackAppViewScreenLeave;
import com.quavatro.ingkee.autotrack.model.TrackHeartBeat;
import com.quavatro.ingkee.autotrack.monitor.api.BehaviorMonitor;
import com.quavatro.ingkee.autotrack.monitor.biz.BehaviorInfoManager;
import com.quavatro.ingkee.autotrack.monitor.biz.XPathFinder;
import com.quavatro.ingkee.autotrack.monitor.impl.NewBehaviorMonitorImpl;
import com.quavatro.ingkee.autotrack.monitor.model.BehaviorModel;
import com.quavatro.ingkee.autotrack.monitor.model.ClickModel;
import com.quavatro.ingkee.autotrack.monitor.model.PageModel;
import com.quavatro.ingkee.autotrack.utils.AutoTrackLogger;
import com.quavatro.ingkee.tracker.TrackerAtomManager;
import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;

import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class AutoTrackManager {
    public static final String TAG = "AutoTrackManager";

    /**
     * Holds the application context from initAutoTrack rather than the caller's context, so the
     * singleton does not keep an Activity alive.
     */
    public volatile Context mContext;
    public AutoTrackConfig mAutoTrackConfig;
    public static final AutoTrackManager sInstance =
            new AutoTrackManager();
    /**
     * Becomes true only as the final step of initAutoTrack; sendTrackData, sendFragmentTrackData
     * and getXpath do nothing until then.
     */
    public volatile boolean initFlag = false;
    /**
     * Biz name from the config; when non-empty it prefixes every event name, e.g. "live" turns
     * "app_click" into "live_app_click", while an empty value leaves "app_click".
     */
    public String mBiz = "";
    /**
     * Last uid seen by refreshAutoTrackConfig; it starts empty, so the first refresh that sees a
     * non-empty uid sends a heartbeat.
     */
    public String mUid = "";
    public BehaviorMonitor mBehaviorMonitor;
    public Timer mHeartBeatTimer;
    public SharedPreferences mSharedPreferences;
    /**
     * Loaded from the "first_install" preference (default true) and cleared on the first
     * foreground event, so only the first app start after install reports first_start "1".
     */
    public boolean isFirstInstall = true;

    /**
     * Regex whitelist from the remote config: null means upload every page and click, empty means
     * upload none of them, otherwise a name must fully match at least one entry.
     */
    public HashSet<String> mAutoTracks;

    public static AutoTrackManager getInstance() {
        return sInstance;
    }

    public AutoTrackConfig getAutoTrackConfig() {
        return mAutoTrackConfig;
    }

    public BehaviorMonitor getBehaviorMonitor() {
        return mBehaviorMonitor;
    }

    public Context getContext() {
        return mContext;
    }

    public synchronized void initAutoTrack(Context context, AutoTrackConfig autoTrackConfig) {
        if (context == null || autoTrackConfig == null) {
            return;
        }

        this.mContext = context.getApplicationContext();
        this.mAutoTrackConfig = autoTrackConfig;

        AutoTrackLogger.i("init config : " + mAutoTrackConfig.toString());

        // Init is one-shot; a second call throws instead of starting another monitor and timer.
        if (initFlag) {
            throw new RuntimeException("You can not init autotrack many times!");
        }

        // The private "autotrack" preference file holds only the first_install flag in this class.
        mSharedPreferences = mContext.getSharedPreferences("autotrack", Context.MODE_PRIVATE);
        isFirstInstall = mSharedPreferences.getBoolean("first_install", true);
        mBiz = mAutoTrackConfig.biz;

        // Copies the config's debuggable value into the global AutoTrackConstants.isDebug switch.
        AutoTrackConstants.isDebug = mAutoTrackConfig.debuggable;

        mBehaviorMonitor = new NewBehaviorMonitorImpl();

        // 开始行为监听
        startBehaviorMonitor();

        // 开始心跳
        startHeartBeat();

        // 开始配置
        startBehaviorConfig();

        // Set last on purpose: startHeartBeat returns early when initFlag is already true, so the
        // flag must still be false while the timer is created.
        initFlag = true;
    }

    private void startBehaviorMonitor() {
        if (mBehaviorMonitor == null) {
            AutoTrackLogger.e("BehaviorMonitor has not been inited!");
        } else {
            AutoTrackLogger.i("startBehaviorMonitor");
        }

        // Computed once here and captured by every listener below.
        final String prefix = TextUtils.isEmpty(mBiz) ? "" : mBiz + "_";

        mBehaviorMonitor.startMonitor(new BehaviorMonitor.BehaviorListener() {
            @Override
            public void onBehaviorChange(BehaviorModel behaviorModel) {
            }
        }, new BehaviorMonitor.PageOpenListener() {
            @Override
            public void onPageOpenEvent(PageModel pageModel, PageModel last) {
                // Page opens are uploaded only when autoTrackUpload accepts the page name.
                if (pageModel == null || !AutoTrackManager.getInstance().autoTrackUpload(pageModel.pageName)) {
                    return;
                }

                TrackAppViewScreenIn trackAppViewScreenIn = new TrackAppViewScreenIn();

                // 当前页面详细
                if (pageModel != null) {
                    AutoTrackLogger.d("open page name : " + pageModel.pageName);
                    AutoTrackLogger.d("open page time : " + pageModel.startTime);

                    trackAppViewScreenIn.screen_name = pageModel.pageName;
                    // Times are sent as decimal strings of the PageModel timestamps.
                    trackAppViewScreenIn.screen_time = String.valueOf(pageModel.startTime);
                } else {
                    AutoTrackLogger.e("impossible"); // 不可能，肯定会有页面信息的
                    trackAppViewScreenIn.screen_name = "unknown";
                    trackAppViewScreenIn.screen_time = "0";
                }

                // 上一个页面详细
                if (last != null) {
                    AutoTrackLogger.d("refer page name : " + last.pageName);
                    AutoTrackLogger.d("refer page time : " + last.startTime);

                    trackAppViewScreenIn.last_screen_name = last.pageName;
                    trackAppViewScreenIn.last_screen_time = String.valueOf(last.startTime);
                } else {
                    // app启动的时候会没有refer页面信息
                    AutoTrackLogger.d("refer page name : Launcher");
                    AutoTrackLogger.d("refer page time : unknown");

                    // With no previous page the referrer is reported as "Launcher" with time "0".
                    trackAppViewScreenIn.last_screen_name = "Launcher";
                    trackAppViewScreenIn.last_screen_time = "0";
                }
                Log.i(TAG,"onPageOpenEvent:"+trackAppViewScreenIn);
                Trackers.getInstance().sendTrackData(trackAppViewScreenIn, prefix + "app_view_screen_in", "batch");
            }
        }, new BehaviorMonitor.PageCloseListener() {
            @Override
            public void onPageCloseEvent(PageModel pageModel) {
                // Page closes pass through the same whitelist filter on pageName as page opens.
                if (pageModel == null ||!AutoTrackManager.getInstance().autoTrackUpload(pageModel.pageName))  {
                    return;
                }

                TrackAppViewScreenLeave trackAppViewScreenLeave = new TrackAppViewScreenLeave();

                // 关闭的页面详细
                if (pageModel != null) {
                    trackAppViewScreenLeave.screen_name = pageModel.pageName;
                    // The leave time is the page's endTime; stayTime is only logged and not sent.
                    trackAppViewScreenLeave.leave_screen_time = String.valueOf(pageModel.endTime);

                    AutoTrackLogger.d("close page name : " + pageModel.pageName);
                    AutoTrackLogger.d("close page time : " + pageModel.endTime);
                    AutoTrackLogger.d("stay page time : " + pageModel.stayTime);
                    Log.e(TAG,"onPageCloseEvent:"+trackAppViewScreenLeave );
                    Trackers.getInstance().sendTrackData(trackAppViewScreenLeave, prefix + "app_view_screen_leave", "batch");
                }
            }
        }, new BehaviorMonitor.ClickEventListener() {
            @Override
            public void onClickEvent(ClickModel clickModel, int gravity) {
                if (clickModel != null) {
                    AutoTrackLogger.d("user click time : " + clickModel.clickTime);
                    AutoTrackLogger.d("user click view : " + clickModel.simplePath);
                }


                // Clicks are filtered by the clicked view's simplePath, against the same whitelist
                // used for page names.
                if (clickModel == null || !AutoTrackManager.getInstance().autoTrackUpload(clickModel.simplePath)) {
                    return;
                }
                TrackAppClick trackAppClick = new TrackAppClick();

                if (mBehaviorMonitor != null) {
                    // screen_name stays unset when the monitor reports no current page.
                    PageModel pageModel = mBehaviorMonitor.getPageInfo();
                    if (pageModel != null) {
                        trackAppClick.screen_name = pageModel.pageName;
                    }
                }
                trackAppClick.xpath = clickModel.simplePath;
                trackAppClick.key_id = ""; // do not have key_id

                TrackerConfig config = Trackers.getInstance().getTrackerConfig();
                // Falls back to an interval of 10 when Trackers has no config yet.
                int interval = 10;
                if (config != null) {
                    interval = config.getRetryInterval();
                }
                Log.d(TAG,"onClickEvent:"+trackAppClick);
                // A positive retry interval sends the click with the network flag false, e.g.
                // interval 30 gives false; an interval of 0 or less gives true.
                if (mAutoTrackConfig != null && interval > 0) {
                    Trackers.getInstance().sendTrackData(trackAppClick, prefix + "app_click", "batch", false);
                } else {
                    Trackers.getInstance().sendTrackData(trackAppClick, prefix + "app_click", "batch", true);
                }
            }
        }, new BehaviorMonitor.AppBackgroundListener() {
            @Override
            public void onAppBackground(boolean background) {
                // Going to background sends app_end, and returning to foreground sends app_start,
                // each stamped with the current time in milliseconds.
                if (background) {
                    AutoTrackLogger.d("onAppBackground");

                    TrackAppEnd trackAppEnd = new TrackAppEnd();
                    trackAppEnd.end_time = String.valueOf(System.currentTimeMillis());

                    Trackers.getInstance().sendTrackData(trackAppEnd, prefix + "app_end", "batch");

                }else {
                    AutoTrackLogger.d("onAppForeground");

                    TrackAppStart trackAppStart = new TrackAppStart();
                    trackAppStart.start_time = String.valueOf(System.currentTimeMillis());

                    if (isFirstInstall) {
                        trackAppStart.first_start = "1";
                        if (mSharedPreferences != null) {
                            isFirstInstall = false;
                            // commit() writes synchronously and returns after the flag is stored,
                            // so later starts report first_start "0".
                            mSharedPreferences.edit().putBoolean("first_install", isFirstInstall).commit();
                        }
                    } else {
                        trackAppStart.first_start = "0";
                    }
                    Trackers.getInstance().sendTrackData(trackAppStart, prefix + "app_start", "batch");
                }
                // Every foreground or background switch also sends an immediate heartbeat, outside
                // the timer's schedule.
                sendHeartBeat();

                // 切换到前后台，主动发送一次心跳
            }
        });

    }

    private void startHeartBeat() {
        // Guard against creating a second timer once init has completed.
        if (initFlag) {
            AutoTrackLogger.e("HeartBeat already started!");
            return;
        }

        mHeartBeatTimer = new Timer();
        // Delay 0 and period 60000 ms give one heartbeat right away and then one every 60 seconds,
        // run on the Timer's own background thread.
        mHeartBeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendHeartBeat();
            }
        }, 0, 60000L);
    }

    private void startBehaviorConfig() {
        AutoTrackLogger.i("startBehaviorConfig");

        AutoTrackConfig autoTrackConfig = AutoTrackManager.getInstance().getAutoTrackConfig();
        // Without a configUrl no fetch happens and mAutoTracks stays null, so every page and click
        // is uploaded.
        if (autoTrackConfig == null || TextUtils.isEmpty(autoTrackConfig.configUrl)) {
            return;
        }

        BaseRequest baseRequest = new BaseRequest();
        // The config URL gets the parameters from TrackerAtomManager's atom map appended via
        // Trackers.makeUrl.
        baseRequest.reqUrl = Trackers.getInstance().makeUrl(autoTrackConfig.configUrl, TrackerAtomManager.getInstance().getAtomMap());
        baseRequest.reqType = IKNetworkManager.REQ_TYPE.GET;
        BaseResponse<AutoTrackConfigModel> response = new BaseResponse<>(AutoTrackConfigModel.class);
        IKNetworkManager.getInstance().getAsyncHttp(baseRequest, response, new IKNetworkManager.NetworkCallback<AutoTrackConfigModel>() {
            @Override
            public void onFailure(int code) {
                // A failed fetch leaves mAutoTracks unchanged.
                AutoTrackLogger.e("get onFailure " + code);
            }

            @Override
            public void onSuccess(AutoTrackConfigModel entity) {
                // A response without upload_event also leaves it unchanged; otherwise a new set
                // replaces the old one, and duplicate entries collapse.
                if (entity != null&&entity.upload_event != null) {
                    mAutoTracks = new HashSet<>();
                    for (String s : entity.upload_event) {
                        mAutoTracks.add(s);
                        AutoTrackLogger.d("add path " + s);
                    }
                }
                if (entity != null) {
                    AutoTrackLogger.d("get onSuccess " + entity.error_msg + " " + entity.dm_error);
                }
            }
        });
    }

    /**
     * Sends one "app_heartbeat" event stamped with the current time; called by the timer, on
     * background/foreground switches, and shares its shape with the uid-change heartbeat.
     */
    public void sendHeartBeat() {
        TrackHeartBeat trackHeartBeat = new TrackHeartBeat();
        trackHeartBeat.time = String.valueOf(System.currentTimeMillis());

        final String prefix = TextUtils.isEmpty(mBiz) ? "" : mBiz + "_";
        Trackers.getInstance().sendTrackData(trackHeartBeat, prefix + "app_heartbeat", "batch");
    }

    public void refreshAutoTrackConfig(AutoTrackConfig autoTrackConfig) {
        this.mAutoTrackConfig = autoTrackConfig;

        AutoTrackLogger.i("refresh config : " + mAutoTrackConfig);

        // Runs init only when a context is already held but init has not completed; the new config
        // is used for it.
        if (!initFlag && mContext != null) {
            initAutoTrack(mContext, this.mAutoTrackConfig);
        }

        // A null config, or init still not done, ends the refresh before the uid check.
        if (!initFlag || autoTrackConfig == null) {
            return;
        }

        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        String uid = "";
        if (config != null) {
            uid = config.getUid();
        }
        // uid有变化
        if (!TextUtils.equals(mUid, uid)) {
            TrackHeartBeat trackHeartBeat = new TrackHeartBeat();
            trackHeartBeat.time = String.valueOf(System.currentTimeMillis());
            String prefix = TextUtils.isEmpty(mBiz) ? "" : mBiz + "_";
            Trackers.getInstance().sendTrackData(trackHeartBeat, prefix + "app_heartbeat", "batch");
            mUid = uid;
        }
    }

    /**
     * Defaults the network flag to true.
     */
    public void sendTrackData(Object object, String event, String queueName) {
        sendTrackData(object, event, queueName, true);
    }

    /**
     * Unlike the monitor listeners, which call Trackers directly, this entry point drops data
     * until init has completed.
     */
    public void sendTrackData(Object object, String event, String queueName, boolean network) {
        if (!initFlag) {
            AutoTrackLogger.e("you should init AtuoTrack first!");
            return;
        }
        Trackers.getInstance().sendTrackData(object, event, queueName, network);
    }

    /**
     * Builds JSON {appid, uid, page, time} and returns it Base64-encoded; uid is omitted without a
     * tracker config, and page/time become "unknown"/"0" when there is no monitor or current page.
     * Without a config it returns "".
     */
    public String getSourceInfo() {
        if (mAutoTrackConfig == null) {
            return "";
        }

        String sourceInfo = "";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appid", mAutoTrackConfig.appid);
            TrackerConfig trackerConfig = Trackers.getInstance().getTrackerConfig();
            if (trackerConfig != null) {
                jsonObject.put("uid", trackerConfig.getUid());
            }

            if (mBehaviorMonitor != null) {
                PageModel currentPageModel = mBehaviorMonitor.getPageInfo();
                if (currentPageModel != null) {
                    jsonObject.put("page", currentPageModel.pageName);
                    jsonObject.put("time", String.valueOf(currentPageModel.startTime));
                } else {
                    jsonObject.put("page", "unknown");
                    jsonObject.put("time", "0");
                }
            } else {
                jsonObject.put("page", "unknown");
                jsonObject.put("time", "0");
            }
            sourceInfo = jsonObject.toString();
        } catch (JSONException e) {
            // On a JSONException sourceInfo stays empty, and that empty string is what gets
            // encoded.
            e.printStackTrace();
        }

        AutoTrackLogger.i("source_info : " + sourceInfo);

        return paramBase64(sourceInfo);
    }

    /**
     * base64编码
     */
    private String paramBase64(String url) {
        // getBytes uses the platform default charset; NO_WRAP keeps the output on one line without
        // the trailing newline that DEFAULT adds.
        byte[] result = url.getBytes();
        String s = Base64.encodeToString(result, Base64.NO_WRAP);
        return s;
    }

    /**
     * Reports a fragment as a screen-in event without passing it through the autoTrackUpload
     * whitelist; object must be non-null.
     */
    public void sendFragmentTrackData(Object object) {
        if (!initFlag) {
            AutoTrackLogger.e("you should init AtuoTrack first!");
            return;
        }
        final String prefix = TextUtils.isEmpty(mBiz) ? "" : mBiz + "_";

        TrackAppViewScreenIn trackAppViewScreenIn = new TrackAppViewScreenIn();
        // Class.toString adds a "class " prefix, e.g. "class com.example.HomeFragment".
        trackAppViewScreenIn.screen_name = object.getClass().toString();
        trackAppViewScreenIn.screen_time = "0";//目前fragment统计不了时间暂时写0
        //上一个界面
        BehaviorModel curBehaviorModel = BehaviorInfoManager.getInstance().getCurBehaviorModel();
        // The referrer comes from the current behavior model's page, with its time fixed at "0";
        // both referrer fields stay unset if there is none.
        if (curBehaviorModel != null) {
            PageModel pageModel = curBehaviorModel.pageModel;
            if (pageModel != null) {
                trackAppViewScreenIn.last_screen_name = pageModel.pageName;
                trackAppViewScreenIn.last_screen_time = "0";
            }
        }

        AutoTrackLogger.i(TAG,"sendFragmentTrackData:");
        Trackers.getInstance().sendTrackData(trackAppViewScreenIn, prefix + "app_view_screen_in", "batch");
    }

    /**
     * Returns "" before init; otherwise delegates to XPathFinder.
     */
    public String getXpath(View view) {
        if (!initFlag) {
            AutoTrackLogger.e("you should init AtuoTrack first!");
            return "";
        }

        return XPathFinder.getXpath(view);
    }

    /**
     * Examples: with whitelist {"Main.*"}, "MainActivity" passes and "SettingsActivity" does not;
     * with an empty set nothing passes; with null everything passes.
     */
    private boolean autoTrackUpload(String pageName) {
        if (mAutoTracks == null) {
            return true;
        }

        if (mAutoTracks.isEmpty()) {
            return false;
        } else {
            for (String assessPath : mAutoTracks) {
                if (matchViewOrPage(assessPath, pageName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * matches() requires the whole path to fit, so "Main" does not match "MainActivity"; an empty
     * or null path returns false, the pattern is recompiled on every call, and an invalid regex
     * throws PatternSyntaxException.
     */
    private boolean matchViewOrPage(String regex, String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        Pattern pattern1 = Pattern.compile(regex);
        Matcher matcher1 = pattern1.matcher(path);
        return matcher1.matches();
    }
}
