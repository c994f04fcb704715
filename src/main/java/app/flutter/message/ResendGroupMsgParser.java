/*
 * Rebuilds a group-message resend request from a Flutter call. The msg_entity map is unpacked
 * field by field into an NWChatMessageEntityForFlutter, and its nested content map into an
 * NwFlutterContentWrapper. sender_info becomes an NWImSimpleUserEntity. All three, with extra, are
 * set directly on a new instance of this class, which extends the resend request type rather than
 * using a builder.
 */
package app.flutter.message;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import app.im.util.LongConverter;

public class ResendGroupMsgParser extends NWResendGroupMsgRequest<NWChatMessageEntityForFlutter> {

    /**
     * 解析获取到重发消息签名
     */
    public static ResendGroupMsgParser parseResendGroupMsg(
            MethodCall call) {

        Object extra = call.argument("extra");

        // sender_info and msg_entity are both required. If either is absent, the get calls below
        // throw NullPointerException before any entity is built.
        Map senderInfoMap = (Map) call.argument("sender_info");
        Map msgEntityMap = (Map) call.argument("msg_entity");
        long senderUid = LongConverter.toLong(senderInfoMap.get("uid"));
        String senderNick = (String) senderInfoMap.get("nick");
        String senderPortrait = (String) senderInfoMap.get("portrait");

        NWChatMessageEntityForFlutter chatMessageEntity = new NWChatMessageEntityForFlutter();
        chatMessageEntity.messageId = LongConverter.toLong(msgEntityMap.get("msg_id"));
        // The int and boolean casts unbox, so each of these keys must be present with exactly that
        // type. A missing key throws NullPointerException, and a wrong type throws
        // ClassCastException.
        chatMessageEntity.conversationType = (int) msgEntityMap.get("conversation_type");
        chatMessageEntity.targetId = LongConverter.toLong(msgEntityMap.get("target_id"));
        chatMessageEntity.ownerId = LongConverter.toLong(msgEntityMap.get("owner_id"));
        chatMessageEntity.isSender = (boolean) msgEntityMap.get("is_sender");
        chatMessageEntity.status = (int) msgEntityMap.get("status");
        chatMessageEntity.contentType = (int) msgEntityMap.get("type");
        chatMessageEntity.createTime = LongConverter.toLong(msgEntityMap.get("create_time"));
        chatMessageEntity.updateTime = LongConverter.toLong(msgEntityMap.get("update_time"));
        chatMessageEntity.versionId = LongConverter.toLong(msgEntityMap.get("version_id"));
        chatMessageEntity.sequenceId = LongConverter.toLong(msgEntityMap.get("seq_id"));
        // The key is the camel-case isLocal, unlike the snake-case keys around it. Renaming either
        // side breaks the lookup.
        chatMessageEntity.isLocal = (boolean) msgEntityMap.get("isLocal");
        NwFlutterContentWrapper nwFlutterContent = new NwFlutterContentWrapper();
        Map content = (Map) msgEntityMap.get("content");
        // Reads the raw map under real_data_content_only_for_flutter plus the content string. A
        // missing content map throws NullPointerException here.
        nwFlutterContent.realDataContent = (Map) content.get("real_data_content_only_for_flutter");
        nwFlutterContent.content = (String) content.get("content");

        chatMessageEntity.content = nwFlutterContent;
        // user_info is stored as the raw object from the map, with no conversion. The
        // private-message parser converts it with UserInfoConverter.
        chatMessageEntity.userInfo = msgEntityMap.get("user_info");


        NWImSimpleUserEntity senderInfo = new NWImSimpleUserEntity();
        senderInfo.uid = senderUid;
        senderInfo.portrait = senderPortrait;
        senderInfo.nick = senderNick;


        ResendGroupMsgParser resendGroupMsgRequest = new ResendGroupMsgParser();
        resendGroupMsgRequest.extra = extra;
        resendGroupMsgRequest.msgEntity = chatMessageEntity;
        resendGroupMsgRequest.senderInfo = senderInfo;
        return resendGroupMsgRequest;
    }
}
