/*
 * Sends an acknowledgement for inbound QoS level 1 and level 2 packets and drops repeats of a
 * message that has already been passed on. intercept reads the QoS fields from the packet header
 * through QosMsgProtocol.from, and packets without valid QoS fields pass through unchanged. A
 * packet that one of the two acks accepts goes to the publisher, which returns either the original
 * packet or null for a repeat. A status observer on the channel clears both acks when a connection
 * starts and stops them when the channel closes.
 */
package com.wellara.luban.comm.conn.conn.channel.msg.interceptor.qosmsg;

import com.wellara.luban.comm.conn.channel.msg.interceptor.InKeChannelMsgInterceptor;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelCloseEvent;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.msg.interceptor.qosmsg.ack.QosMsgAck;
import com.wellara.luban.comm.conn.conn.channel.msg.interceptor.qosmsg.protocol.QosMsgProtocol;
import com.wellara.luban.comm.conn.conn.channel.msg.interceptor.qosmsg.publish.QosMsgPublish;
import com.wellara.luban.comm.conn.conn.channel.status.InKeConnChannelStatusObserver;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;

/**
 * Qos级别消息拦截器
 * 1. 确认QosLevel1、QosLevel2级别消息
 * 2. 执行QosLevel1、QOSLevel2级别消息的重复处理，只拦截同一条qos消息的第一条消息，其余重复消息会被丢弃
 */
public class QosMsgInboundInterceptor implements InKeChannelMsgInterceptor<InKeConnPacket> {

    private final QosMsgPublish mQosMsgPublisher;

    private final QosMsgAck mQos1MsgAck;
    private final QosMsgAck mQos2MsgAck;

    public QosMsgInboundInterceptor(InKeConnChannel connChannel) {
        mQosMsgPublisher = new QosMsgPublish();
        mQos1MsgAck = new QosMsgAck(connChannel, QosMsgProtocol.QOS_LEVEL_1);
        mQos2MsgAck = new QosMsgAck(connChannel, QosMsgProtocol.QOS_LEVEL_2);

        connChannel.registerStatusObserver(new InKeConnChannelStatusObserver() {
            @Override
            public void onConnectStart(ConnSocketAddress addr) {
                mQos1MsgAck.clear();
                mQos2MsgAck.clear();
            }

            @Override
            public void onChannelClose(InKeChannelCloseEvent event) {
                mQos1MsgAck.stop();
                mQos2MsgAck.stop();
            }
        });
    }

    @Override
    public InKeConnPacket intercept(InKeConnPacket inmsg) {
        QosMsgProtocol qosMsg = QosMsgProtocol.from(inmsg);
        if (qosMsg == null) {
            return inmsg;
        }

        // The || short-circuits, so the level-2 ack runs only when the level-1 ack returns false.
        // When both return false, the packet is returned as is and skips the repeat check.
        if (mQos1MsgAck.ack(qosMsg) || mQos2MsgAck.ack(qosMsg)) {
            // Returns null for a repeat, so the caller gets null instead of a packet.
            return mQosMsgPublisher.enableToPublish(qosMsg);
        }

        return inmsg;
    }

    /**
     * The publish records are static, so clearing them affects every interceptor instance.
     */
    public static void clearGlobalMsgPublishRecords() {
        QosMsgPublish.clearGlobalPublishRecords();
    }
}
