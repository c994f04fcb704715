/*
 * Rebuilds a private-message resend request from a Flutter call. The sender and receiver maps each
 * give a uid, nick and portrait. msg_entity is unpacked into an NWChatMessageEntityForFlutter,
 * with its content wrapped in an NwFlutterContentWrapper. All the pieces, with extra, are fed to
 * the request's Builder, and its build result is returned.
 */
package app.flutter.message;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import app.im.util.LongConverter;
import app.im.util.UserInfoConverter;

public class ResendPrivateMsgParser {
    /**
     * 解析获取到重发消息签名
     */
    public static NWResendPrivateMsgRequest parseResendPrivateMsg(
            MethodCall call
    ) {

        Object extra = call.argument("extra");
        // sender, msg_entity and receiver must all be present. Reading a key from a missing map
        // throws NullPointerException before anything is built.
        Map senderMap = (Map) call.argument("sender");
        Map msgEntityMap = (Map) call.argument("msg_entity");
        Map receiverMap = (Map) call.argument("receiver");


        long uid = LongConverter.toLong(receiverMap.get("uid"));
        String nick = (String) receiverMap.get("nick");
        String portrait = (String) receiverMap.get("portrait");
        long senderUid = LongConverter.toLong(senderMap.get("uid"));
        String senderNick = (String) senderMap.get("nick");
        String senderPortrait = (String) senderMap.get("portrait");


        // Declared as the base NWChatMessageEntity but created as the Flutter subtype, so the
        // builder receives the subtype.
        NWChatMessageEntity chatMessageEntity = new NWChatMessageEntityForFlutter();
        chatMessageEntity.messageId = LongConverter.toLong(msgEntityMap.get("msg_id"));
        chatMessageEntity.conversationType = (int) msgEntityMap.get("conversation_type");
        chatMessageEntity.targetId = LongConverter.toLong(msgEntityMap.get("target_id"));
        chatMessageEntity.ownerId = LongConverter.toLong(msgEntityMap.get("owner_id"));
        chatMessageEntity.isSender = (boolean) msgEntityMap.get("is_sender");
        // Unboxing casts: a missing key throws NullPointerException and a value of another type
        // throws ClassCastException, so Flutter must send each key with that type.
        chatMessageEntity.status = (int) msgEntityMap.get("status");
        chatMessageEntity.contentType = (int) msgEntityMap.get("type");
        chatMessageEntity.createTime = LongConverter.toLong(msgEntityMap.get("create_time"));
        chatMessageEntity.updateTime = LongConverter.toLong(msgEntityMap.get("update_time"));
        chatMessageEntity.versionId = LongConverter.toLong(msgEntityMap.get("version_id"));
        chatMessageEntity.sequenceId = LongConverter.toLong(msgEntityMap.get("seq_id"));
        chatMessageEntity.isLocal = (boolean) msgEntityMap.get("isLocal");
        NwFlutterContentWrapper nwFlutterContent = new NwFlutterContentWrapper();
        Map content = (Map) msgEntityMap.get("content");
        // A missing content map throws NullPointerException. Inside it, the raw map and the string
        // are read from their two keys.
        nwFlutterContent.realDataContent = (Map) content.get("real_data_content_only_for_flutter");
        nwFlutterContent.content = (String) content.get("content");

        chatMessageEntity.content = nwFlutterContent;
        // Unchecked cast: user_info must be a String-keyed map, which UserInfoConverter.fromMap
        // turns into the entity's user info.
        chatMessageEntity.userInfo = UserInfoConverter.fromMap((Map<String, Object>) msgEntityMap.get("user_info"));


        NWResendPrivateMsgRequest.Builder builder = new NWResendPrivateMsgRequest.Builder();
        builder.extra(extra);
        builder.msgEntity(chatMessageEntity);
        // Both calls take uid, nick and portrait in that order. The receiver values come from the
        // receiver map and the sender values from the sender map.
        builder.receiverInfo(uid, nick, portrait);
        builder.senderInfo(senderUid, senderNick, senderPortrait);

        return builder.build();
    }
}
