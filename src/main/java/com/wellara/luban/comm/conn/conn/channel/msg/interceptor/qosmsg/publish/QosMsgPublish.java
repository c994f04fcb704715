/*
 * Removes repeated QoS messages across every instance through one static FreeAgedUnique, backed by
 * an AgedPersistentTextStore with id "0". enableToPublish builds an id from the level, message id
 * and uid, and checks whether it was seen. If not, it records the id with the configured timeout
 * and returns the original packet; otherwise it returns null. The static initializer reads the app
 * context and config from ConfigurationManager, so both must be set before this class is first
 * used.
 */
package com.wellara.luban.comm.conn.conn.channel.msg.interceptor.qosmsg.publish;

import android.content.Context;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.conn.channel.msg.interceptor.qosmsg.protocol.QosMsgProtocol;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.util.storage.keystore.AgedPersistentTextStore;
import com.wellara.luban.comm.conn.core.util.uniq.FreeAgedUnique;
import com.quavatro.ingkee.logger.IKLog;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 负责Qos消息的去重
 */
public class QosMsgPublish {

    private static final String TAG = "QosMsgPublish";

    private static final String mGlobalAgedStoreId = "0";

    private static final FreeAgedUnique<String> mGlobalAgedPersistentUnique;

    static {
        Context context = ConfigurationManager.getAppContext();
        ScheduledExecutorService scheduler = ConfigurationManager.getConfig().executorService();
        mGlobalAgedPersistentUnique = new FreeAgedUnique<>(new AgedPersistentTextStore(context, scheduler, mGlobalAgedStoreId));
    }

    /**
     * @param qosmsg qos消息
     * @return 可发布时返回原始消息，重复消息返回null
     */
    public synchronized InKeConnPacket enableToPublish(QosMsgProtocol qosmsg) {
        // For example, level 1, id "m7" and uid 42 give "1-m7-42".
        String publishId = getPublishId(qosmsg);
        // The check runs before the record, so only the first copy to arrive is recorded and
        // returned.
        if (enableToPublish(publishId)) {
            recordPublishId(publishId);

            IKLog.d(TAG, "发布消息: inner publish id="
                    + publishId + ", qos-msg=" + qosmsg, new Object[0]);
            return qosmsg.getOriginalMsg();
        } else {
            IKLog.v(TAG, "发现重复消息: inner publish id="
                    + publishId, new Object[0]);
            return null;
        }
    }

    private boolean enableToPublish(String publishId) {
        return !hasPublished(publishId);
    }

    private String getPublishId(QosMsgProtocol qosMsg) {
        // link-seq is not part of the id, so the same message id and uid seen with a different
        // link-seq still counts as a repeat.
        return qosMsg.getQosLevel() + "-" + qosMsg.getQosMsgId() + "-" + qosMsg.getUid();
    }

    private static synchronized boolean hasPublished(String publishId) {
        return mGlobalAgedPersistentUnique.isDuplicated(publishId);
    }

    private static synchronized void recordPublishId(String publishId) {
        // The timeout is read from config on every record, so a config change applies to records
        // made after it.
        long timeoutInSecond = ConfigurationManager.getConfig().qosMsgCacheTimeoutInSecond;
        mGlobalAgedPersistentUnique.record(publishId, timeoutInSecond, TimeUnit.SECONDS);
    }

    public static synchronized void clearGlobalPublishRecords() {
        mGlobalAgedPersistentUnique.clear();
    }
}
