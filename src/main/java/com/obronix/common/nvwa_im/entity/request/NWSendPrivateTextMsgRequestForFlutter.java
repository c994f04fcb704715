/*
 * Converts a Flutter call for a one-to-one text message into an NWSendPrivateTextMsgRequest. The
 * text and extra go to the builder without conversion. The receiver and sender maps are each split
 * into a long uid from LongConverter.toLong plus nick and portrait strings.
 */
package com.obronix.common.nvwa_im.entity.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import app.im.util.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

//{
//"content":"",// 文本消息
//"sender" : {}// 发送者信息
//"receiver" : {}// 接收者信息
//"extra": "",   // 自定义字段
//}
public class NWSendPrivateTextMsgRequestForFlutter {

    public static NWSendPrivateTextMsgRequest create(MethodCall call) {
        String content = call.argument("content");
        Object extra = call.argument("extra");
        // Neither map is checked, so a missing sender or receiver makes its first get throw
        // NullPointerException.
        Map<String, Object> sender = call.argument("sender");
        Map<String, Object> receiver = call.argument("receiver");
        long receiver_uid = LongConverter.toLong(receiver.get("uid"));
        // nick and portrait are cast to String, so a number there throws ClassCastException, while
        // a missing key just gives null.
        String receiver_nick = (String) receiver.get("nick");
        String receiver_portrait = (String) receiver.get("portrait");



        long sender_uid = LongConverter.toLong(sender.get("uid"));
        String sender_nick = (String) sender.get("nick");
        String sender_portrait = (String) sender.get("portrait");



        NWSendPrivateTextMsgRequest.Builder builder = new NWSendPrivateTextMsgRequest.Builder();
        builder.content(content);
        builder.extra(extra);
        builder.receiverInfo(receiver_uid, receiver_nick, receiver_portrait);
        builder.senderInfo(sender_uid, sender_nick, sender_portrait);
        return  builder.build();

    }

}
