/*
 * Builds a one-to-one message with a caller-defined body from a Flutter call. As for group custom
 * messages, the raw content map is wrapped in NwFlutterContentWrapper and passed with the
 * Flutter-side content_type. Instead of a single target id, both parties are named. The receiver
 * and sender maps are each split into uid, nick and portrait and set on the builder.
 */
package com.obronix.common.nvwa_im.entity.request;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import app.im.util.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

/**
 * {
 * "content": "",    //  自定义消息体
 * "content_type",    //  消息类型flutter侧传过来
 * "extra": "",    //  自定义字段
 * sender 消息发送者
 * "sender": {"uid":"xx","nick":"xx","portrait":"xx"},
 * receiver 消息接收者
 * "receiver":{"uid":"xx","nick":"xx","portrait":"xx"}
 * }
 */
public class NWSendPrivateCustomMsgRequestForFlutter {

    public static NWSendPrivateCustomMsgRequest<BaseMessageContent> create(MethodCall call) {
        // The same map instance is placed in realDataContent, without a copy. A non-map value
        // makes the cast throw ClassCastException.
        Map<String, Object> content = (Map<String, Object>) call.argument("content");
        // Dart ints within 32 bits reach Java as Integer, which this cast unboxes. A larger value
        // arrives as Long and throws ClassCastException, and a missing key throws
        // NullPointerException.
        int content_type = (int) call.argument("content_type");

        Object extra = call.argument("extra");

        // Both sender and receiver must be present, since the gets below run on them
        // unconditionally.
        Map<String, Object> sender = call.argument("sender");
        Map<String, Object> receiver = call.argument("receiver");

        long receiver_uid = LongConverter.toLong(receiver.get("uid"));
        String receiver_nick = (String) receiver.get("nick");
        String receiver_portrait = (String) receiver.get("portrait");



        long sender_uid = LongConverter.toLong(sender.get("uid"));
        String sender_nick = (String) sender.get("nick");
        String sender_portrait = (String) sender.get("portrait");

        NwFlutterContentWrapper contentFissionModuleWrapper = new NwFlutterContentWrapper();
        contentFissionModuleWrapper.realDataContent = content;

        NWSendPrivateCustomMsgRequest.Builder<BaseMessageContent> builder = new NWSendPrivateCustomMsgRequest.Builder<BaseMessageContent>();

        builder.content(contentFissionModuleWrapper, content_type);

        builder.extra(extra);
        builder.receiverInfo(receiver_uid, receiver_nick, receiver_portrait);
        builder.senderInfo(sender_uid, sender_nick, sender_portrait);
        return builder.build();

    }
}
