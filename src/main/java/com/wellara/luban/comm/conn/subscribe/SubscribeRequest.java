/*
 * Builds the SUBSCRIBE packet for a live id. build derives the topic from the id's last two
 * characters. buildSubscribeMsg fills the packet fields from the connection and configuration,
 * attaches a binary body and adds a JSON header carrying the uid. toBytes writes the body as a
 * 16-bit action code followed by four length-prefixed strings. The action constants choose
 * subscribe, unsubscribe or resubscribe, and Subscriber compares result events against them.
 */
package com.wellara.luban.comm.conn.subscribe;

import com.wellara.luban.comm.conn.ConfigurationManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Basic;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.constant.Mark;
import com.wellara.luban.comm.conn.core.constant.ResCode;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt32;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public final class SubscribeRequest {
    private static final String TAG = "SubscribeRequest";

    /**
     * The chosen action becomes the first two bytes of the body.
     */
    public static final UInt16 ACTION_SUBSCRIBE = UInt16.of(0x0100);
    public static final UInt16 ACTION_UN_SUBSCRIBE = UInt16.of(0x0200);
    public static final UInt16 ACTION_RESUBSCRIBE = UInt16.of(0x0300);

    /**
     * Domain and group are fixed literals sent on every request.
     */
    private final String domain = "domain";
    private final String group = "group";

    /**
     * "topic_" 加直播id的后2位
     */
    private String topic = "";
    /**
     * 直播id
     */
    private String liveid;

    /**
     * Instances come only from build, so topic and liveid are always set together.
     */
    private SubscribeRequest() {
    }

    /**
     * 构造
     *
     * @param liveId   直播ID
     * @return SubscribeRequest
     */
    public static SubscribeRequest build(String liveId) {
        SubscribeRequest request = new SubscribeRequest();
        request.liveid = liveId;
        // For live id 123456 the topic is topic_56; for id 7 it is topic_7.
        request.topic = "topic_" + getLast2Char(liveId);
        return request;
    }

    /**
     * A string of two or fewer characters is returned whole; a null liveId fails here on length().
     */
    private static String getLast2Char(String str) {
        int strLen = str.length();
        if (strLen <= 2) {
            return str;
        } else {
            return str.substring(strLen - 2, strLen);
        }
    }

    /**
     * 构建订阅协议包
     *
     * @param conn   连接
     * @param action 订阅动作
     * @return InKeConnPacket
     */
    public InKeConnPacket buildSubscribeMsg(Connection conn, UInt16 action) {
        InKeConnPacket packet = new InKeConnPacket();
        packet.version = conn.getProtocolVersion();
        packet.basic = Basic.NORMAL;
        packet.cmd = Cmd.SUBSCRIBE;
        packet.session = ConfigurationManager.getConfig().apkSession; // 订阅IM的时候用APK_SESSION
        packet.seq = conn.genMsgSeq();
        // The packet's own uid field is zero; the real uid travels in the long-uid header.
        packet.uid = UInt32.of(0L);
        packet.rescode = ResCode.REQUEST_RESPONSE;
        packet.mark = Mark.MARK_WITH_HEADER;
        packet.setBody(toBytes(action, this), false);
        UInt64 uid = conn.getUid();
        JSONObject headers = new JSONObject();
        try {
            // Without a uid the header stays an empty object and an error is logged with a stack
            // trace, but the packet is still returned.
            if (uid != null) {
                headers.put("long-uid", uid.rawValue);
            }else {
                ConnLog.e(TAG,"uid 不能为null",new Throwable("uid 不能为null"));
            }
        } catch (JSONException e) {
            ConnLog.e(TAG, "协议构建异常", e);
        }
        packet.setHeader(headers);
        return packet;
    }

    /**
     * Layout: action(2), then domainLen(2) and domain, groupLen(2) and group, topicLen(2) and
     * topic, liveidLen(2) and liveid.
     */
    private static byte[] toBytes(UInt16 action, SubscribeRequest self) {
        byte[] byte_domain = ConnUtils.str2Bytes(self.domain);
        UInt16 domainSize = UInt16.of(byte_domain.length);

        byte[] byte_group = ConnUtils.str2Bytes(self.group);
        UInt16 groupSize = UInt16.of(byte_group.length);

        byte[] byte_topic = ConnUtils.str2Bytes(self.topic);
        UInt16 topicSize = UInt16.of(byte_topic.length);

        byte[] byte_liveid = ConnUtils.str2Bytes(self.liveid);
        UInt16 liveidSize = UInt16.of(byte_liveid.length);

        // 5 个 UInt16 字段共 10 字节
        int totalLen = 0
                + 10
                + domainSize.intValue()
                + groupSize.intValue()
                + topicSize.intValue()
                + liveidSize.intValue();

        // The buffer is sized exactly, so the writes below must follow the same fields that were
        // counted, or put overflows or leaves trailing zeros.
        ByteBuffer buff = ByteBuffer.allocate(totalLen);
        action.writeToByteBuffer(buff);

        domainSize.writeToByteBuffer(buff);
        buff.put(byte_domain);

        groupSize.writeToByteBuffer(buff);
        buff.put(byte_group);

        topicSize.writeToByteBuffer(buff);
        buff.put(byte_topic);

        liveidSize.writeToByteBuffer(buff);
        buff.put(byte_liveid);

        // array() returns the whole backing array, which holds exactly the written bytes because
        // the allocation matched totalLen.
        return buff.array();
    }

    @Override
    public String toString() {
        return "SubscribeParams{" +
                "domain='" + domain + '\'' +
                ", group='" + group + '\'' +
                ", topic='" + topic + '\'' +
                ", liveid='" + liveid + '\'' +
                '}';
    }
}
