/*
 * Builds a private image send request from a Flutter call. file_url becomes the builder's file
 * URI, and the receiver and sender maps each supply uid, nick and portrait. extra is passed
 * unchanged.
 */
package app.flutter.message;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import app.im.util.LongConverter;

public class SendPrivateImageMsgParser {
    /**
     * 解析获取到发送单聊图片消息签名
     */
    public static NWSendPrivateImageMsgRequest parseSendPrivateImageMsg(
            MethodCall call) {

        String fileUrl = (String) call.argument("file_url");
        Object extra = call.argument("extra");
        // Both the sender and receiver maps must be present, or the get calls below throw
        // NullPointerException.
        Map senderMap = (Map) call.argument("sender");
        Map receiverMap = (Map) call.argument("receiver");

        long uid = LongConverter.toLong(receiverMap.get("uid"));
        String nick = (String) receiverMap.get("nick");
        String portrait = (String) receiverMap.get("portrait");

        long senderUid = LongConverter.toLong(senderMap.get("uid"));
        String senderNick = (String) senderMap.get("nick");
        String senderPortrait = (String) senderMap.get("portrait");

        NWSendPrivateImageMsgRequest.Builder builder = new NWSendPrivateImageMsgRequest.Builder();
        // The path or URL string is handed over without any parsing or existence check.
        builder.fileUri(fileUrl);
        builder.receiverInfo(uid, nick, portrait);
        builder.extra(extra);
        builder.senderInfo(senderUid, senderNick, senderPortrait);
        return builder.build();
    }
}
