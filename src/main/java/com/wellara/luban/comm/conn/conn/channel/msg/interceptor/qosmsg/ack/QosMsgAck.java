package com.wellara.luban.comm.conn.conn.channel.msg.interceptor.qosmsg.ack;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.channel.msg.callback.InKeChannelSendCallback;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.msg.interceptor.qosmsg.protocol.QosMsgProtocol;
import com.wellara.luban.comm.conn.core.constant.Basic;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 确认一个Qos级别的消息: 收到的消息按命令字攒起来, 每 qosMsgAckIntervalInSecond 秒向服务端回一次确认
 * (basic = SINGLE_PUSH_RESPONSE, 包体为 [{qos-msgid, link-seq}], 头部带 qos-level)
 */
public class QosMsgAck {

    private static final String TAG = "QosMsgAck";

    private final InKeConnChannel mChannel;
    private final int mQosLevel;
    private final Map<UInt16, List<QosMsgProtocol>> mPending = new LinkedHashMap<>();
    private ScheduledFuture<?> mFlushFuture;

    public QosMsgAck(InKeConnChannel channel, int qosLevel) {
        this.mChannel = channel;
        this.mQosLevel = qosLevel;
    }

    /**
     * @return 是该级别的消息并已记下待确认时返回true
     */
    public synchronized boolean ack(QosMsgProtocol qosMsg) {
        if (qosMsg.getQosLevel() != mQosLevel) {
            return false;
        }
        UInt16 cmd = qosMsg.getOriginalMsg().cmd;
        List<QosMsgProtocol> list = mPending.get(cmd);
        if (list == null) {
            list = new ArrayList<>();
            mPending.put(cmd, list);
        }
        list.add(qosMsg);
        if (mFlushFuture == null) {
            mFlushFuture = ConfigurationManager.getConfig().executorService().schedule(this::flush,
                    ConfigurationManager.getConfig().qosMsgAckIntervalInSecond, TimeUnit.SECONDS);
        }
        return true;
    }

    private void flush() {
        Map<UInt16, List<QosMsgProtocol>> pending;
        synchronized (this) {
            mFlushFuture = null;
            pending = new LinkedHashMap<>(mPending);
            mPending.clear();
        }
        for (Map.Entry<UInt16, List<QosMsgProtocol>> entry : pending.entrySet()) {
            try {
                JSONArray body = new JSONArray();
                for (QosMsgProtocol msg : entry.getValue()) {
                    body.put(new JSONObject().put("qos-msgid", msg.getQosMsgId()).put("link-seq", msg.getLinkSeq()));
                }
                String headers = new JSONObject().put("qos-level", mQosLevel).toString();
                mChannel.send(entry.getKey(), Basic.SINGLE_PUSH_RESPONSE, body, headers, new InKeChannelSendCallback() {
                    @Override
                    public void onFailed(int code, String cause) {
                        ConnLog.w(TAG, "qos" + mQosLevel + " ack failed: " + code + " " + cause);
                    }

                    @Override
                    public void onSendSuccess() {
                        ConnLog.d(TAG, "qos" + mQosLevel + " ack sent: " + body);
                    }
                });
            } catch (JSONException e) {
                ConnLog.e(TAG, "qos ack", e);
            }
        }
    }

    public synchronized void clear() {
        mPending.clear();
    }

    public synchronized void stop() {
        if (mFlushFuture != null) {
            mFlushFuture.cancel(false);
            mFlushFuture = null;
        }
        mPending.clear();
    }
}
