/*
 * Builds a group text send request from a Flutter call: the content string, target_id, extra and
 * the sender's uid, nick and portrait from sender_info go to the builder.
 */
package app.flutter.message;

import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import app.im.util.LongConverter;

public class SendGroupTextMsgParser {
    /**
     * 解析获取到发送群聊文本消息签名
     */
    public static NWSendGroupTextMsgRequest parseSendGroupTextMsg(
            MethodCall call) {

        // No null or empty check is made before the text reaches the builder.
        String content = (String) call.argument("content");
        long targetId = LongConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");
        // sender_info is required, or the get calls below throw NullPointerException.
        Map senderInfo = (Map) call.argument("sender_info");
        long senderUid = LongConverter.toLong(senderInfo.get("uid"));
        String senderNick = (String) senderInfo.get("nick");
        String senderPortrait = (String) senderInfo.get("portrait");


        NWSendGroupTextMsgRequest.Builder builder = new NWSendGroupTextMsgRequest.Builder();
        builder.content(content);
        builder.targetId(targetId);
        builder.extra(extra);
        builder.senderInfo(senderUid, senderNick, senderPortrait);

        return builder.build();
    }
}
