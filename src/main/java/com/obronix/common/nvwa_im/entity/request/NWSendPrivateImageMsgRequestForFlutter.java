/*
 * Converts a Flutter call for a one-to-one image message into an NWSendPrivateImageMsgRequest. The
 * file_url string goes to the builder's fileUri, and extend and extra are passed without
 * conversion. The receiver and sender maps are split into uid, nick and portrait for the builder's
 * party setters.
 */
package com.obronix.common.nvwa_im.entity.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import app.im.util.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

//{
//"file_url":"",// 图片文件路径
//"extend": "",// 扩展字段
//"sender" : {}// 发送者信息
//"receiver" : {}// 接收者信息
//"extra": "",   // 自定义字段
//}
public class NWSendPrivateImageMsgRequestForFlutter {

    public static NWSendPrivateImageMsgRequest create(MethodCall call) {
        // The file_url value is handed to fileUri as the same string, with no path or URI parsing
        // here.
        String file_uri = call.argument("file_url");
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


        NWSendPrivateImageMsgRequest.Builder builder = new NWSendPrivateImageMsgRequest.Builder();
        builder.fileUri(file_uri);
        builder.extend(extend);
        builder.receiverInfo(receiver_uid, receiver_nick, receiver_portrait);
        builder.extra(extra);
        builder.senderInfo(sender_uid, sender_nick, sender_portrait);
        return  builder.build();

    }

}
