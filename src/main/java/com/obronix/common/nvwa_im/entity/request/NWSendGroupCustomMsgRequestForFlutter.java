/*
 * Builds a group message with a caller-defined body from a Flutter call. The content map is not
 * parsed here but placed unchanged in an NwFlutterContentWrapper's realDataContent. The wrapper
 * then goes to the builder together with the numeric content_type sent by Flutter, so the raw map
 * and its type tag travel as a pair. The target id, extra and the split sender map complete the
 * request.
 */
package com.obronix.common.nvwa_im.entity.request;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import app.im.util.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

/**
 * 发送群聊自定义消息体
 *
 * {
 * "content": "",    //  自定义消息体
 * "content_type",    //  消息类型flutter侧传过来
 * "sender_info":{"uid":"xx","nick":"xx","portrait":"xx"},    // 发送者信息
 * "target_id": "111",     // 接收人
 * "extra": "",    //  自定义字段
 * }
 */
public class NWSendGroupCustomMsgRequestForFlutter {

    public static NWSendGroupCustomMsgRequest<BaseMessageContent> create(MethodCall call) {

        // content must arrive as a map or null, because a string value makes the cast throw
        // ClassCastException.
        Map<String, Object> content = (Map<String, Object>)call.argument("content");
        // content_type is unboxed from an Integer, so a missing key throws NullPointerException
        // and a Dart int beyond 32 bits, arriving as Long, throws ClassCastException.
        int content_type = (int) call.argument("content_type");
        long target_id = LongConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");
        Map<String, Object> sender_info = call.argument("sender_info");

        long sender_info_uid = LongConverter.toLong(sender_info.get("uid"));
        String sender_info_nick = (String) sender_info.get("nick");
        String sender_info_portrait = (String) sender_info.get("portrait");

        NwFlutterContentWrapper contentFissionModuleWrapper = new NwFlutterContentWrapper();
        contentFissionModuleWrapper.realDataContent = content;

        NWSendGroupCustomMsgRequest.Builder<BaseMessageContent> builder = new NWSendGroupCustomMsgRequest.Builder<BaseMessageContent>();

        builder.content(contentFissionModuleWrapper, content_type);

        builder.targetId(target_id);
        builder.extra(extra);
        builder.senderInfo(sender_info_uid, sender_info_nick, sender_info_portrait);
        return builder.build();

    }
}
