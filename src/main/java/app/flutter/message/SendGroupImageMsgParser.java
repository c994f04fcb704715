/*
 * Builds a group image send request from a Flutter call. file_url becomes the builder's file URI,
 * set with target_id, extra and the sender's uid, nick and portrait from sender_info.
 */
package app.flutter.message;

import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import app.im.util.LongConverter;

public class SendGroupImageMsgParser {
    /**
     * 解析获取到发送群聊图片消息签名
     */
    public static NWSendGroupImageMsgRequest parseSendGroupImageMsg(
            MethodCall call) {

        String fileUrl = (String) call.argument("file_url");
        long targetId = LongConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");
        // sender_info must be present, or the following get calls throw NullPointerException.
        Map senderInfo = (Map) call.argument("sender_info");
        long senderUid = LongConverter.toLong(senderInfo.get("uid"));
        String senderNick = (String) senderInfo.get("nick");
        String senderPortrait = (String) senderInfo.get("portrait");


        NWSendGroupImageMsgRequest.Builder builder = new NWSendGroupImageMsgRequest.Builder();
        // The string is passed through as given. No parsing or existence check happens here.
        builder.fileUri(fileUrl);
        builder.targetId(targetId);
        builder.extra(extra);
        builder.senderInfo(senderUid, senderNick, senderPortrait);

        return builder.build();
    }
}
