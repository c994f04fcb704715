/*
 * Sends tracker data to the configured upload URL and reports each outcome to both per-call and
 * globally registered callbacks. The three send overloads that take data arrays, batched chunks or
 * JSON strings check that the tracker is initialized and sending is enabled. They then join the
 * items with newlines, gzip them and pass the bytes to one private send. That method builds the
 * URL from the atom parameters plus the priority, posts the bytes asynchronously, and turns the
 * network result into a failure or success dispatch. The enable flag and the global callback set
 * are shared by all calls.
 */
package com.quavatro.ingkee.tracker.send.base;

import com.wellara.core.network.IKNetworkManager;
import com.wellara.core.network.model.BaseModel;
import com.wellara.core.network.model.BaseRequest;
import com.wellara.core.network.model.BaseResponse;
import com.quavatro.ingkee.tracker.TrackerAtomManager;
import com.quavatro.ingkee.tracker.TrackerConfig;
import com.quavatro.ingkee.tracker.Trackers;
import com.quavatro.ingkee.tracker.model.TrackerData;
import com.quavatro.ingkee.tracker.model.TrackerPriority;
import com.quavatro.ingkee.tracker.storage.base.KVChunk;
import com.quavatro.ingkee.tracker.utils.SafeGzip;
import com.quavatro.ingkee.tracker.utils.UrlHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class SendStrategy implements SendEventDispatcher {
    /**
     * 是否允许发送埋点
     */
    private final AtomicBoolean mEnable = new AtomicBoolean(true);
    /**
     * The copy-on-write set drops duplicate registrations and lets dispatch iterate a snapshot
     * while callbacks register or unregister; it admits null, hence the null checks during
     * dispatch.
     */
    private final CopyOnWriteArraySet<SendCallback> mGlobalSendCallbacks = new CopyOnWriteArraySet<SendCallback>();

    public void setEnable(boolean enable) {
        mEnable.set(enable);
    }

    public boolean isEnable() {
        return mEnable.get();
    }

    /**
     * 注册全局SendCallback, 发送结果会通知给每个全局SendCallback回调实现
     *
     * @param callback 监听器
     */
    public void registerGlobalSendCallback(SendCallback callback) {
        mGlobalSendCallbacks.add(callback);
    }

    /**
     * 取消注册全局SendCallback
     *
     * @param callback 监听器
     */
    public void unregisterGlobalSendCallback(SendCallback callback) {
        mGlobalSendCallbacks.remove(callback);
    }

    /**
     * 发送一组样本数据
     *
     * @param dataSample 样本数组
     * @param callback   回调
     */
    public void send(TrackerData[] dataSample, TrackerPriority priority, SendCallback callback) {
        // Problems are reported through the callbacks rather than thrown, so callers see no
        // exception on these paths.
        if (!Trackers.getInstance().isInitialized()) {
            dispatchFailureEvent("iktrack has not been initialized!！无法发送埋点", callback);
            return;
        }
        if (!isEnable()) {
            dispatchFailureEvent("埋点发送开关未打开，无法发送埋点", callback);
            return;
        }
        byte[] gzipData = zipTrackData(dataSample);
        send(gzipData, priority, callback);
    }

    /**
     * 上报从本地积累到的batch内容
     */
    protected void send(KVChunk alreadyBatchedData, TrackerPriority priority, SendCallback callback) {
        if (!Trackers.getInstance().isInitialized()) {
            dispatchFailureEvent("iktrack has not been initialized!！无法发送埋点", callback);
            return;
        }
        if (!isEnable()) {
            dispatchFailureEvent("开关未打开，无法发送埋点", callback);
            return;
        }
        byte[] gzipData = zipTrackData(alreadyBatchedData.getAllValues());
        send(gzipData, priority, callback);
    }

    protected void send(List<String> trackerDataJsonList, TrackerPriority priority, SendCallback callback) {
        if (!Trackers.getInstance().isInitialized()) {
            dispatchFailureEvent("iktrack has not been initialized!！无法发送埋点", callback);
            return;
        }
        if (!isEnable()) {
            dispatchFailureEvent("开关未打开，无法发送埋点", callback);
            return;
        }
        byte[] gzipData = zipTrackData(trackerDataJsonList);
        send(gzipData, priority, callback);
    }

    /**
     * 发送一组样本数据
     *
     * @param gzippedData 对样本数组压缩过后的数据
     * @param callback    回调
     */
    private void send(final byte[] gzippedData, TrackerPriority priority, final SendCallback callback) {
        // A null config is treated the same as an uninitialized tracker.
        TrackerConfig config = Trackers.getInstance().getTrackerConfig();
        if (config == null) {
            dispatchFailureEvent("iktrack has not been initialized!！无法发送埋点", callback);
            return;
        }
        // Rechecked because the flag may have been turned off after the calling overload's check.
        if (!isEnable()) {
            dispatchFailureEvent("开关未打开，无法发送埋点", callback);
            return;
        }
        Map<String, String> uploadParams = TrackerAtomManager.getInstance().getAtomMap();
        // The priority's level string rides along as the md_priority query parameter.
        uploadParams.put("md_priority", priority.getLevelString());
        String baseUploadUrl = config.getUploadUrl();
        String url = UrlHelper.makeUrlSafely(baseUploadUrl, uploadParams);
        // A null URL from makeUrlSafely ends the send as a failure, with the base URL included in
        // the message.
        if (url == null) {
            dispatchFailureEvent("未获取到正确的url, url=null, baseUploadUrl=" + baseUploadUrl, callback);
            return;
        }
        BaseRequest request = new BaseRequest();
        request.reqUrl = url;
        request.reqType = IKNetworkManager.REQ_TYPE.POST;
        request.buildType = IKNetworkManager.BUILD_TYPE.BYTE;
        request.extInfo = new HashMap<>();
        // The gzipped body goes to the network layer under the "bytes" key of extInfo, paired with
        // the BYTE build type.
        request.extInfo.put("bytes", gzippedData);
        BaseResponse<BaseModel> response = new BaseResponse<>(BaseModel.class);
        IKNetworkManager.getInstance().postAsyncHttp(request, response, new IKNetworkManager.NetworkCallback<BaseModel>() {
            @Override
            public void onFailure(int code) {
                // Transport failures carry only the numeric code in the message.
                dispatchFailureEvent(String.format("send failed: code=%s", code), callback);
            }

            @Override
            public void onSuccess(BaseModel model) {
                // A reply that arrives but reports no success still counts as failure; with a null
                // model both code and message print as empty strings.
                if (model == null || !model.isSuccess()) {
                    dispatchFailureEvent(String.format("send failed: code=%s, msg=%s",
                            model != null ? model.dm_error : "", model != null ? model.error_msg : ""), callback);
                    return;
                }
                dispatchSuccessEvent(callback);
            }
        });
    }

    /**
     * 将埋点json字符串List以换行符连接之后进行Gzip
     */
    private static byte[] zipTrackData(List<String> trackerDataList) {
        // Example: ["a","b"] becomes "a\nb\n", so every record, the last included, ends with a
        // newline; an empty list gzips zero bytes.
        StringBuilder builder = new StringBuilder();
        for (String trackerData : trackerDataList) {
            builder.append(trackerData).append("\n");
        }
        return SafeGzip.gzip(builder.toString().getBytes());
    }

    /**
     * 将TrackerData[]转为json字符串之后进行Gzip, 以换行符连接
     */
    private static byte[] zipTrackData(TrackerData[] dataSample) {
        String trackDataJson = trackData2MultiJson(dataSample);
        return SafeGzip.gzip(trackDataJson.getBytes());
    }

    /**
     * 将TrackerData数组转换为多个json的组合
     */
    private static String trackData2MultiJson(final TrackerData[] trackDatas) {
        // Example: a single non-null item yields its JSON with no trailing newline, while [a,
        // null, b] yields "a\nb\n"; an empty array or a lone null gives "".
        if (trackDatas.length == 1 && trackDatas[0] != null) { // 如果只有一条, 则直接返回其json, 无需拼接
            return trackDatas[0].toJson();
        }
        StringBuilder sb = new StringBuilder();
        for (TrackerData item : trackDatas) {
            if (item == null) {
                continue;
            }
            sb.append(item.toJson()).append("\n");
        }
        return sb.toString();
    }

    @Override
    public void dispatchFailureEvent(String msg, SendCallback... callbacks) {
        // Global callbacks are notified before the ones passed in, all on the dispatching thread.
        for (SendCallback globalCallback : mGlobalSendCallbacks) {
            if (globalCallback != null) {
                globalCallback.onFailure(msg);
            }
        }
        // A null varargs array is tolerated, as are null entries inside it.
        if (callbacks != null) {
            for (SendCallback callback : callbacks) {
                if (callback != null) {
                    callback.onFailure(msg);
                }
            }
        }
    }

    @Override
    public void dispatchRetryEvent(String msg, SendCallback... callbacks) {
        for (SendCallback globalCallback : mGlobalSendCallbacks) {
            if (globalCallback != null) {
                globalCallback.onRetry(msg);
            }
        }
        if (callbacks != null) {
            for (SendCallback callback : callbacks) {
                if (callback != null) {
                    callback.onRetry(msg);
                }
            }
        }
    }

    @Override
    public void dispatchSuccessEvent(SendCallback... callbacks) {
        // Same order as failure and retry: global callbacks first, then the per-call ones.
        for (SendCallback globalCallback : mGlobalSendCallbacks) {
            if (globalCallback != null) {
                globalCallback.onSuccess();
            }
        }
        if (callbacks != null) {
            for (SendCallback callback : callbacks) {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        }
    }
}
