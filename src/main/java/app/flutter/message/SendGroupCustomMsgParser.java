/*
 * Builds a group custom-message send request. The raw content map is wrapped in an
 * NwFlutterContentWrapper and given to the builder with content_type. target_id, extra and the
 * sender's uid, nick and portrait from sender_info are set alongside it.
 */
package app.flutter.message;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import app.im.util.LongConverter;

public class SendGroupCustomMsgParser {
    /**
     * 解析获取到发送群聊自定义消息签名
     */
    public static NWSendGroupCustomMsgRequest<BaseMessageContent> parseSendGroupCustomMsg(
            MethodCall call) {

        Map content = (Map) call.argument("content");
        // Unboxing cast: a missing content_type throws NullPointerException.
        int contentType = (int) call.argument("content_type");
        long targetId = LongConverter.toLong(call.argument("target_id"));
        Object extra = call.argument("extra");
        // sender_info is required. Without it, the three get calls below throw
        // NullPointerException.
        Map senderInfoMap = (Map) call.argument("sender_info");
        long senderUid = LongConverter.toLong(senderInfoMap.get("uid"));
        String senderNick = (String) senderInfoMap.get("nick");
        String senderPortrait = (String) senderInfoMap.get("portrait");


        NwFlutterContentWrapper flutterContent = new NwFlutterContentWrapper();
        flutterContent.realDataContent = content;

        NWSendGroupCustomMsgRequest.Builder builder = new NWSendGroupCustomMsgRequest.Builder();
        // The wrapper and its numeric content type are set in one call.
        builder.content(flutterContent, contentType);
        builder.targetId(targetId);
        builder.extra(extra);
        builder.senderInfo(senderUid, senderNick, senderPortrait);

        return builder.build();
    }
}
