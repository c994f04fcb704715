/*
 * Parses the QoS header fields of a packet into a holder whose fields are set only inside from,
 * and keeps the original packet so the publisher can return it. from returns null unless the level
 * is 1 or 2, the message id is non-empty and link-seq is present.
 */
package com.wellara.luban.comm.conn.conn.channel.msg.interceptor.qosmsg.protocol;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;

import org.json.JSONObject;

/**
 * qos逻辑中使用到的协议字段
 */
public class QosMsgProtocol {

    public static final int QOS_LEVEL_1 = 1;

    public static final int QOS_LEVEL_2 = 2;

    private static final String KEY_LONG_UID = "long-uid";

    private static final String KEY_QOS_LEVEL = "qos-level";

    private static final String KEY_QOS_MSG_ID = "qos-msgid";

    private static final String KEY_LINK_SEQ = "link-seq";

    private static final String KEY_QOS_FLAG = "qos-flag";

    private static final int INVALIDED_QOS_LEVEL = -1;

    private static final int DEFAULT_QOS_FLAG = -1;

    /**
     * isGroupEnd is true only for flag 1, so a packet without qos-flag (default -1) is never a
     * group end.
     */
    private static final int QOS_GROUP_END_FLAG = 1;

    private long uid;

    private int qosLevel;

    private String qosMsgId;

    private long linkSeq;

    // 用于对消息进行多段组包,消息发布时不会对该字段进行处理
    private int qosFlag;

    // 原始消息
    private InKeConnPacket originalMsg;

    private QosMsgProtocol() {
    }

    public boolean isGroupEnd() {
        return qosFlag == QOS_GROUP_END_FLAG;
    }

    public int getQosLevel() {
        return qosLevel;
    }

    public long getUid() {
        return uid;
    }

    public String getQosMsgId() {
        return qosMsgId;
    }

    public long getLinkSeq() {
        return linkSeq;
    }

    public InKeConnPacket getOriginalMsg() {
        return originalMsg;
    }

    /**
     * 从消息头中解析qos字段，不是有效的qos消息时返回null
     *
     * @param msg 协议消息
     */
    public static QosMsgProtocol from(InKeConnPacket msg) {
        JSONObject inkeHagaHeadJson = msg.getHeadersJson();
        if (inkeHagaHeadJson == null) {
            return null;
        }

        // Any exception while reading the header also makes from return null.
        try {
            // A missing or non-numeric level falls back to -1. That value, or any level such as 3,
            // returns null.
            int qoslevel = inkeHagaHeadJson.optInt(KEY_QOS_LEVEL, INVALIDED_QOS_LEVEL);
            if (qoslevel != QOS_LEVEL_1 && qoslevel != QOS_LEVEL_2) {
                return null;
            }

            // A missing id comes back empty from optString and is rejected just below.
            String qosMsgId = inkeHagaHeadJson.optString(KEY_QOS_MSG_ID);
            if (TextUtils.isEmpty(qosMsgId)) {
                return null;
            }

            // Presence is checked separately because optLong would turn a missing key into 0,
            // which could not be told apart from a real sequence of 0.
            if (!inkeHagaHeadJson.has(KEY_LINK_SEQ)) {
                return null;
            }

            QosMsgProtocol qosMsg = new QosMsgProtocol();
            qosMsg.linkSeq = inkeHagaHeadJson.optLong(KEY_LINK_SEQ);
            qosMsg.qosLevel = qoslevel;
            qosMsg.qosMsgId = qosMsgId;
            qosMsg.qosFlag = inkeHagaHeadJson.optInt(QosMsgProtocol.KEY_QOS_FLAG, DEFAULT_QOS_FLAG);
            // A missing long-uid gives a uid of 0, and that 0 becomes part of the publish id.
            qosMsg.uid = inkeHagaHeadJson.optLong(QosMsgProtocol.KEY_LONG_UID);
            qosMsg.originalMsg = msg;
            return qosMsg;
        } catch (Exception exception) {
            // ignore
        }
        return null;
    }

    @Override
    public String toString() {
        return "QosMsgProtocol{" +
                "uid=" + uid +
                ", qos-level=" + qosLevel +
                ", qos-msgid='" + qosMsgId + '\'' +
                ", link-seq=" + linkSeq +
                ", qos-flag=" + qosFlag +
                '}';
    }
}
