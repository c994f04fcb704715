/*
 * Collects analytics events, wraps each in a TrackerData record stamped with time, user, session,
 * foreground state and checksum, and hands it to a real-time or non-real-time send strategy. One
 * shared instance must be initialized with an Application context and a config. Before that, the
 * send entry points return without doing anything. Initialization puts persistence, trimming, both
 * send strategies and the monitors on one single-thread scheduled executor. A Timer separately
 * posts the static failedTrackList as a gzipped body of newline-separated JSON, and the enable
 * flag gates both the strategies and that upload.
 */
package com.quavatro.ingkee.tracker;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.tracker.checksum.ChecksumUtils;
import com.quavatro.ingkee.tracker.annotation.Track;
import com.quavatro.ingkee.tracker.model.LogType;
import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.model.TrackerMd5Utils;
import com.quavatro.ingkee.tracker.data.TrackerDataFactory;
import com.quavatro.ingkee.tracker.model.TrackerPriority;
import com.quavatro.ingkee.tracker.monitor.SendMonitor;
import com.quavatro.ingkee.tracker.monitor.StorageMonitor;
import com.quavatro.ingkee.tracker.send.OptimizedUnrealSendStrategy;
import com.quavatro.ingkee.tracker.send.RealTimeSendStrategy;
import com.quavatro.ingkee.tracker.send.UnrealTimeSendStrategy;
import com.quavatro.ingkee.tracker.send.base.SendStrategy;
import com.quavatro.ingkee.tracker.storage.TrackerDataPersistenceStrategy;
import com.quavatro.ingkee.tracker.storage.TrackerDataStorageTrimStrategy;
import com.quavatro.ingkee.tracker.utils.MMKVHelper;
import com.syvoria.utils.iklifecycle.IKLifecycleMonitor;
import com.quavatro.ingkee.tracker.utils.Hex;
import com.quavatro.ingkee.tracker.utils.SafeGzip;
import com.quavatro.ingkee.tracker.utils.SessionManager;
import com.quavatro.ingkee.tracker.utils.TrackerLogger;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class Trackers {
    /**
     * Eager singleton returned by getInstance; all tracker state lives on this one object.
     */
    public static final Trackers sTrackers = new Trackers();
    public TrackerConfig mTrackerConfig;

    public Context mContext;

    /**
     * Queue read by the periodic upload in sendFailedTrackData. It is copy-on-write, so the timer
     * thread can iterate it while other threads add or remove entries. It is emptied only by a
     * successful post; after a failure it is kept and sent again on the next tick.
     */
    public static CopyOnWriteArrayList<TrackerData> failedTrackList = new CopyOnWriteArrayList<>();

    private TrackerDataPersistenceStrategy mTrackerDataPersistenceStrategy;
    private TrackerDataStorageTrimStrategy mTrackerDataStorageTrimStrategy;
    private UnrealTimeSendStrategy mUnrealTimeSendStrategy;
    private RealTimeSendStrategy mRealTimeSendStrategy;
    private SendMonitor mSendMonitor;

    private <T extends Annotation> T getAnnotation(Object object, Class<T> trackClass) {
        return object.getClass().getAnnotation(trackClass);
    }

    public static Trackers getInstance() {
        return sTrackers;
    }

    /**
     * Writes each record as one JSON line ending in a newline, then gzips the default-charset
     * bytes. For example, two records give "{...}\n{...}\n" before compression.
     */
    private byte[] makeExtInfos(CopyOnWriteArrayList<TrackerData> trackerData) {
        StringBuilder str = new StringBuilder();
        for (TrackerData data : trackerData) {
            str.append(Jsons.toJson(data));
            str.append("\n");
        }
        TrackerLogger.d("failed data : " + str.toString());
        return SafeGzip.gzip(str.toString().getBytes());
    }

    /**
     * Turns an event payload into the md_einfo map. Null gives an empty map and a HashMap is
     * returned as is. Otherwise each field declared on the object's own runtime class becomes a
     * name-to-value entry; inherited fields are not included.
     */
    private HashMap<String, Object> object2Map(Object obj) {
        HashMap<String, Object> map = new HashMap<>();
        if (obj == null) {
            return map;
        }
        if (obj instanceof HashMap) {
            return (HashMap<String, Object>) obj;
        }
        Field[] fields = obj.getClass().getDeclaredFields();
        try {
            for (Field f : fields) {
                f.setAccessible(true); //设置些属性是可以访问的
                // Skips the serialization id so it does not show up as event data.
                if (f.getName().equals("serialVersionUID")) {
                    continue;
                }
                map.put(f.getName(), f.get(obj));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Runs on the timer thread. It returns early when the tracker is not set up or the queue is
     * empty. It then drops the oldest entries from the front until the size is
     * MAX_COUNT_RETAIN_IN_QUEUE, and only after that checks mEnable, so trimming still happens
     * while disabled.
     */
    private void sendFailedTrackData() {
        if (mContext == null || mTrackerConfig == null) {
            return;
        }
        if (failedTrackList.isEmpty()) {
            return;
        }
        if (failedTrackList.size() > TrackerConstants.MAX_COUNT_RETAIN_IN_QUEUE) {
            while (failedTrackList.size() > TrackerConstants.MAX_COUNT_RETAIN_IN_QUEUE) {
                failedTrackList.remove(0);
            }
        }
        if (!mEnable) {
            return;
        }
        BaseRequest baseRequest = new BaseRequest();
        // The upload URL gets every atom parameter appended as a query string by makeUrl.
        baseRequest.reqUrl = makeUrl(mTrackerConfig.getUploadUrl(), TrackerAtomManager.getInstance().getAtomMap());
        baseRequest.reqType = IKNetworkManager.REQ_TYPE.POST;
        baseRequest.buildType = IKNetworkManager.BUILD_TYPE.BYTE;
        // The compressed payload travels in extInfo under the "bytes" key, matching the BYTE build
        // type set above.
        byte[] bytes = makeExtInfos(failedTrackList);
        HashMap<String, Object> extInfos = new HashMap<>();
        extInfos.put("bytes", bytes);
        baseRequest.extInfo = extInfos;
        BaseResponse<BaseModel> response = new BaseResponse<BaseModel>(BaseModel.class);
        IKNetworkManager.getInstance().postAsyncHttp(baseRequest, response, new IKNetworkManager.NetworkCallback<BaseModel>() {
            @Override
            public void onFailure(int code) {
                TrackerLogger.e("post onFailure");
            }

            @Override
            public void onSuccess(BaseModel response) {
                if (null != response) {
                    TrackerLogger.d("post onSuccess " + response.error_msg + " "
                            + response.dm_error);
                }
                failedTrackList.clear();
            }
        });
    }

    /**
     * Runs sendFailedTrackData at once, then repeats every retry interval given in seconds. It
     * falls back to DEFAULT_RETRY_INTERVAL when there is no config or the interval is zero or
     * negative. For example, an interval of 30 gives a period of 30000 ms. Each call creates its
     * own Timer thread.
     */
    private void startFailTrackCheck() {
        TrackerLogger.i("startFailTrackCheck");
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                sendFailedTrackData();
            }
        }, 0, ((null == mTrackerConfig || mTrackerConfig.getRetryInterval() <= 0) ? TrackerConstants.DEFAULT_RETRY_INTERVAL : mTrackerConfig.getRetryInterval()) * 1000);
    }

    public Context getContext() {
        return mContext;
    }

    public TrackerConfig getTrackerConfig() {
        return mTrackerConfig;
    }

    /**
     * A context that is not an Application throws. A repeat call with both fields already set logs
     * and returns before startFailTrackCheck. A call with a null argument skips all setup but
     * still starts the failure-check timer.
     */
    public synchronized void init(Context context, TrackerConfig trackerConfig) {
        if (context != null && trackerConfig != null) {
            if (!(context instanceof Application)) {
                throw new RuntimeException("Please Use Application Context!");
            }
            if (mContext != null || this.mTrackerConfig != null) {
                TrackerLogger.i("Trackers has already been inited!");
                return;
            }
            TrackerLogger.i("Trackers init");
            this.mContext = context;
            this.mTrackerConfig = trackerConfig;

            IKLifecycleMonitor.getInstance().init((Application) mContext);
            IKNetworkManager.getInstance().init(mTrackerConfig.getOkHttpClient());
            TrackerAtomManager.getInstance().init(mContext);
            // Each session id is 32 characters: characters 8 to 23 of the hex form of the MD5
            // string of the client version, followed by characters 8 to 23 of the same for a
            // random UUID.
            SessionManager.setSessionGenerator(mContext, new SessionManager.SessionGenerator() {
                @Override
                public String newSession() {
                    String cv = Hex.encodeHexString(TrackerMd5Utils.encode(mTrackerConfig.getCv().getBytes()).getBytes());
                    String uuidMd5 = Hex.encodeHexString(TrackerMd5Utils.encode(UUID.randomUUID().toString().getBytes()).getBytes());
                    return cv.substring(8, 24) + uuidMd5.substring(8, 24);
                }
            });

            // 埋点存储(MMKV, 按优先级分文件)与发送策略(实时/非实时)
            MMKVHelper.initMMKVIfNeed(mContext);
            // This single executor is shared by persistence, both send strategies and the storage
            // monitor, so their tasks run one at a time in submission order.
            ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
            mTrackerDataPersistenceStrategy = new TrackerDataPersistenceStrategy(mContext, executor);
            mTrackerDataStorageTrimStrategy = new TrackerDataStorageTrimStrategy();
            mUnrealTimeSendStrategy = new OptimizedUnrealSendStrategy(executor);
            // Built after the non-real-time strategy because it takes that strategy as a
            // constructor argument.
            mRealTimeSendStrategy = new RealTimeSendStrategy(mUnrealTimeSendStrategy, executor);
            mSendMonitor = new SendMonitor(new SendStrategy[]{mRealTimeSendStrategy, mUnrealTimeSendStrategy});
            mSendMonitor.startMonitor();
            new StorageMonitor(executor).startMonitor();
            // Re-applies mEnable now that the strategies exist, so a setEnable(false) made before
            // init takes effect.
            setEnable(mEnable);
        }

        startFailTrackCheck();
    }

    public boolean isBackground() {
        return IKLifecycleMonitor.getInstance().isBackground();
    }

    /**
     * Also requires the real-time strategy, so this is false after an init call that got a null
     * argument.
     */
    public boolean isInitialized() {
        return mContext != null && mTrackerConfig != null && mRealTimeSendStrategy != null;
    }

    public TrackerDataPersistenceStrategy getTrackerDataPersistenceStrategy() {
        return mTrackerDataPersistenceStrategy;
    }

    public TrackerDataStorageTrimStrategy getTrackerDataStorageTrimStrategy() {
        return mTrackerDataStorageTrimStrategy;
    }

    public SendMonitor getSendMonitor() {
        return mSendMonitor;
    }

    /**
     * Adds each non-null value of each map as key=value, encoding the value as UTF-8 URL text
     * while keys stay raw. An empty url throws. The first separator is "&" when the url already
     * has query parameters, "?" when it does not end in "?", and nothing otherwise. For example,
     * "/p" with {a:"x y", b:"1"} gives "/p?", then "a=x+y" with no "&" because "?" is last, then
     * "&b=1".
     */
    public String makeUrl(String url, Map<String, String>... params) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalAccessError("");
        }
        StringBuffer sb = new StringBuffer();
        Set<String> queryKeys = Uri.parse(url).getQueryParameterNames();
        if (queryKeys.size() != 0) {
            sb.append(url + "&");
        } else if (url.charAt(url.length() - 1) != '?') {
            sb.append(url + "?");
        } else {
            sb.append(url);
        }
        if (params != null) {
            for (Map<String, String> map : params) {
                if (map != null && map.size() > 0) {
                    for (Map.Entry<String, String> entry : map.entrySet()) {
                        if (entry.getValue() == null || !(entry.getValue() instanceof String)) {
                            continue;
                        }
                        try {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            if (sb.lastIndexOf("?") != sb.length() - 1) {
                                sb.append("&");
                            }
                            sb.append(key + "=" + URLEncoder.encode(value, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Uses the configured biz as the event id prefix.
     */
    public void sendTrackData(Object data, String eid, String etype, boolean isRealTime) {
        if (mContext == null || mTrackerConfig == null) {
            return;
        }
        sendTrackData(data, mTrackerConfig.getBiz(), eid, etype, isRealTime);
    }

    /**
     * Defaults to true and is written through setEnable.
     */
    public boolean mEnable = true;

    /**
     * Stores the flag and forwards it to both strategies once they exist. Before init only the
     * field changes, and init applies it later.
     */
    public synchronized void setEnable(boolean mEnable) {
        this.mEnable = mEnable;
        if (mRealTimeSendStrategy != null) {
            mRealTimeSendStrategy.setEnable(mEnable);
            mUnrealTimeSendStrategy.setEnable(mEnable);
        }
    }

    /**
     * Builds the record inline. md_eid becomes "biz_eventId" when biz is non-empty, so biz "live"
     * and eventId "enter" give "live_enter". md_mod is "0" in background and "1" in foreground.
     * The checksum is built from the time, uid and session, and the record is always sent at
     * Normal priority.
     */
    public void sendTrackData(Object data, String biz, String eventId, String md_etype, boolean isRealTime) {
        if (mContext == null || mTrackerConfig == null) {
            return;
        }
        // The session must exist before getSessionId is read.
        SessionManager.initializeIfNot();
        long md_etime = System.currentTimeMillis();
        String md_session = SessionManager.getSessionId();
        String md_userid = mTrackerConfig.getUid();
        String md_chk = ChecksumUtils.buildChecksum(md_etime, md_userid, md_session);
        TrackerData trackerData = new TrackerData();
        trackerData.md_einfo = object2Map(data);
        trackerData.md_eid = (TextUtils.isEmpty(biz) ? eventId : (biz + "_" + eventId));
        trackerData.md_etype = md_etype;
        trackerData.md_etime = String.valueOf(md_etime);
        trackerData.md_userid = md_userid;
        trackerData.md_mod = (Trackers.getInstance().isBackground() ? "0" : "1");
        trackerData.md_path = mTrackerConfig.getMdPath();
        trackerData.md_session = md_session;
        trackerData.md_chk = md_chk;
        trackerData.md_logid = mTrackerConfig.getLogId();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("md_einfo", trackerData.md_einfo);
        hashMap.put("md_etype", trackerData.md_etype);
        hashMap.put("", trackerData.md_eid);
        hashMap.put("md_etime", trackerData.md_etime);
        hashMap.put("md_userid", trackerData.md_userid);
        hashMap.put("md_mod", trackerData.md_mod);
        hashMap.put("md_path", trackerData.md_path);
        hashMap.put("md_session", trackerData.md_session);
        hashMap.put("", trackerData.md_chk);
        hashMap.put("md_logid", trackerData.md_logid);
        TrackerLogger.d("hashMap : " + hashMap);
        sendTrackData(new TrackerData[]{trackerData}, isRealTime, TrackerPriority.Normal);
    }

    /**
     * 发送埋点
     *
     * @param einfo      事件信息
     * @param eid        事件id
     * @param etype      事件类型
     * @param isRealTime 是否实时上报
     * @param priority   优先级, 决定存储文件与发送批次
     * @param needPath   是否填充md_path
     */
    public void sendTrackData(Object einfo, String eid, String etype, boolean isRealTime, TrackerPriority priority, boolean needPath) {
        // Uses isInitialized, which also needs the strategies, and drops the event when the
        // factory returns null.
        if (!isInitialized()) {
            return;
        }
        SessionManager.initializeIfNot();
        TrackerData trackerData = TrackerDataFactory.createTrackData(einfo, eid, etype, needPath);
        if (trackerData == null) {
            return;
        }
        sendTrackData(new TrackerData[]{trackerData}, isRealTime, priority);
    }

    private void sendTrackData(TrackerData[] trackerDatas, boolean isRealTime, TrackerPriority priority) {
        // Callers check setup first, so the chosen strategy is non-null here; no completion
        // callback is passed.
        SendStrategy sendStrategy = isRealTime ? mRealTimeSendStrategy : mUnrealTimeSendStrategy;
        sendStrategy.send(trackerDatas, priority, null);
    }

    public void sendTrackData(Object data, String eid, String etype) {
        // Without a flag, events default to real-time sending.
        sendTrackData(data, eid, etype, true);
    }

    public void sendTrackData(Object data) {
        // A class without @Track throws even before init. Otherwise the event id, type, real-time
        // flag and priority all come from the annotation, and md_path is filled in.
        if (!data.getClass().isAnnotationPresent(Track.class)) {
            throw new IllegalArgumentException("对象没有标注@Track, 不能作为埋点发送");
        }
        Track track = getAnnotation(data, Track.class);
        if (mContext == null || mTrackerConfig == null) {
            return;
        }
        String biz = mTrackerConfig.getBiz();
        String eid = TextUtils.isEmpty(biz) ? track.md_eid() : (biz + "_" + track.md_eid());
        sendTrackData(data, eid, LogType.getName(track.md_etype()), track.isRealTime(), track.md_priority(), true);
    }
}
