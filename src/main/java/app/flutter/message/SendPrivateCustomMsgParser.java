/*
 * Builds a private custom-message send request. The content map is wrapped in an
 * NwFlutterContentWrapper and set with content_type, and the receiver and sender maps each supply
 * a uid, nick and portrait. extra is passed as is. Unlike the group variant, no target_id argument
 * is read, and only the receiver's uid names the recipient.
 */
package app.flutter.message;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import app.im.util.LongConverter;

public class SendPrivateCustomMsgParser {
    /**
     * 解析获取到发送单聊自定义消息签名
     */
    public static NWSendPrivateCustomMsgRequest<BaseMessageContent> parseSendPrivateCustomMsg(
            MethodCall call) {

        Map content = (Map) call.argument("content");
        // Unboxing cast: a missing content_type throws NullPointerException.
        int contentType = (int) call.argument("content_type");
        Object extra = call.argument("extra");
        // Both the sender and receiver maps are required. Reading a key from a missing one throws
        // NullPointerException.
        Map senderMap = (Map) call.argument("sender");
        Map receiverMap = (Map) call.argument("receiver");


        long uid = LongConverter.toLong(receiverMap.get("uid"));
        String nick = (String) receiverMap.get("nick");
        String portrait = (String) receiverMap.get("portrait");
        long senderUid = LongConverter.toLong(senderMap.get("uid"));
        String senderNick = (String) senderMap.get("nick");
        String senderPortrait = (String) senderMap.get("portrait");

        NwFlutterContentWrapper flutterContent = new NwFlutterContentWrapper();
        flutterContent.realDataContent = content;
        NWSendPrivateCustomMsgRequest.Builder builder = new NWSendPrivateCustomMsgRequest.Builder();
        builder.content(flutterContent, contentType);
        builder.extra(extra);
        builder.receiverInfo(uid, nick, portrait);
        builder.senderInfo(senderUid, senderNick, senderPortrait);

        return builder.build();
    }
}
