/*
 * Converts a Flutter call for a one-to-one voice message into an NWSendPrivateVoiceMsgRequest. The
 * audio file path, its duration, extend and extra go to the builder. The receiver and sender are
 * split into uid, nick and portrait for the builder's party setters.
 */
package com.obronix.common.nvwa_im.entity.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateVoiceMsgRequest;
import app.im.util.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

//{
//"file_url":"",// 语音文件路径
//"duration":"",//语音文件时长
//"extend": "",// 扩展字段
//"sender" : {}// 发送者信息
//"receiver" : {}// 接收者信息
//"extra": "",   // 自定义字段
//}
public class NWSendPrivateVoiceMsgRequestForFlutter {

    public static NWSendPrivateVoiceMsgRequest create(MethodCall call) {
        String file_uri = call.argument("file_url");
        // The cast unboxes a Double, so Flutter must send a Dart double. For example, 3.5 arrives
        // as Double and works, but a whole 3 sent as a Dart int arrives as Integer and throws
        // ClassCastException. A missing key throws NullPointerException.
        double duration = (double) call.argument("duration");
        String extend = call.argument("extend");
        Object extra = call.argument("extra");
        // Both maps are required, because a missing one throws NullPointerException at its first
        // get.
        Map<String, Object> sender = call.argument("sender");
        Map<String, Object> receiver = call.argument("receiver");
        long receiver_uid = LongConverter.toLong(receiver.get("uid"));
        String receiver_nick = (String) receiver.get("nick");
        String receiver_portrait = (String) receiver.get("portrait");


        long sender_uid = LongConverter.toLong(sender.get("uid"));
        String sender_nick = (String) sender.get("nick");
        String sender_portrait = (String) sender.get("portrait");

        NWSendPrivateVoiceMsgRequest.Builder builder = new NWSendPrivateVoiceMsgRequest.Builder();
        builder.fileUri(file_uri);
        builder.duration(duration);
        builder.extend(extend);
        builder.receiverInfo(receiver_uid, receiver_nick, receiver_portrait);
        builder.extra(extra);
        builder.senderInfo(sender_uid, sender_nick, sender_portrait);
        return  builder.build();

    }

}
