/*
 * Builds subscription parameters from a subscribe id and turns them into a byte array: create
 * derives the topic from the id's last two characters, and encode writes an action value followed
 * by domain, group, topic and liveId, each prefixed by its byte length.
 */
package f.n.a.subscribe;

import com.wellara.conn.core.uint.UInt16;

import net.calnovan.NetUtils;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * 订阅参数，包含 domain、group、topic、liveId
 */
public final class SubscribeParams {
    public String domain = "domain";
    public String group = "group";
    public String topic = "";
    public String liveId;

    /**
     * For id "room1234" the liveId is "room1234" and the topic "topic_34"; domain and group keep
     * their field defaults.
     */
    public static SubscribeParams create(String subscribeId) {
        SubscribeParams subscribeParams = new SubscribeParams();
        subscribeParams.liveId = subscribeId;
        subscribeParams.topic = "topic_".concat(lastTwoChars(subscribeId));
        return subscribeParams;
    }

    //字符串后两位
    public static String lastTwoChars(String subscribeId) {
        final int len = subscribeId.length();
        // Ids of two or fewer characters are returned whole, so "7" yields "7"; a null id fails on
        // length().
        return len <= 2 ? subscribeId : subscribeId.substring(len - 2, len);
    }

    @Override
    public String toString() {
        return "SubscribeParams{" +
                "domain='" + domain + '\'' +
                ", group='" + group + '\'' +
                ", topic='" + topic + '\'' +
                ", liveid='" + liveId + '\'' +
                '}';
    }
    //订阅编码
    public static byte[] encode(UInt16 action, SubscribeParams subscribeParams) {
        byte[]   domainData = NetUtils.toBytes(subscribeParams.domain);
        UInt16   domainLen  = UInt16.fromInt(domainData.length);
        byte[]   groupData  = NetUtils.toBytes(subscribeParams.group);
        UInt16   groupLen   = UInt16.fromInt(groupData.length);
        byte[]   topicData  = NetUtils.toBytes(subscribeParams.topic);
        UInt16   topicLen   = UInt16.fromInt(topicData.length);
        byte[]   liveIdData = NetUtils.toBytes(subscribeParams.liveId);
        UInt16   liveIdLen  = UInt16.fromInt(liveIdData.length);
        // Capacity reserves two bytes for the action and two for each length prefix, plus the
        // encoded payloads.
        ByteBuf  buf        = Unpooled.buffer(2 + 2 + domainLen.unsignedValue() + 2 + groupLen.unsignedValue() + 2 + topicLen.unsignedValue() + 2 + liveIdLen.unsignedValue());
        // This write order fixes the layout a receiver must parse.
        action.writeTo(buf);
        domainLen.writeTo(buf);
        buf.writeBytes(domainData);
        groupLen.writeTo(buf);
        buf.writeBytes(groupData);
        topicLen.writeTo(buf);
        buf.writeBytes(topicData);
        liveIdLen.writeTo(buf);
        buf.writeBytes(liveIdData);
        byte[] result = buf.array();
        buf.release();
        return result;
    }
}
