/*
 * Rebuilds a stored private chat message from a Flutter call so that it can be resent. create
 * reads the sender and receiver maps and rebuilds the message entity field by field from
 * msg_entity. The executor chosen by the content type then fills in the body from the nested
 * content map. Entity, both parties and extra then go to the NWResendPrivateMsgRequest builder.
 * Each call builds a fresh entity and builder, and nothing is shared between calls.
 */
package com.obronix.common.nvwa_im.entity.request;

import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;
import com.obronix.common.nvwa_im.executor.ContentTypeExecutorFactory;
import app.im.util.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

//{
//"msg_entity": {
//		# 消息ID
//		"msg_id": "12131232",
//		# 会话类型
//		"conversation_type": 1,
//		# 会话ID
//		"target_id": "",
//		# 所属用户id
//		"owner_id": "",
//		# 是否自己发的
//        "is_sender": true,
//		# 消息状态
//        "status": 1,
//		# 内容类型
//        "type": 1,
//		# 消息创建时间
//        "create_time": "1154545415155",
//		# 消息更新时间
//        "update_time": "1151511541",
//		# 版本ID
//        "version_id": "11215411541",
//		# 消息序列ID
//        "seq_id": "23115411541",
//		# 是否是本地消息
//        "isLocal": true,
//		# json内容,如果各端内容体差异较大，这里务必需要按照协议约束到自定义内容
//        "content": "",
//		# 用户信息
//        "user_info": ""
//},
//# 发送者信息
//"sender": {
//		"uid": "1",
//        "nick": "xx",
//        "portrait": "xx"
//		},
//# 接收者信息
//"receiver": {
//		"uid": "2",
//        "nick": "xx",
//        "portrait": "xx"
//		},
//}
public class NWResendPrivateMsgRequestForFlutter {

    public static NWResendPrivateMsgRequest create(MethodCall call) {


        // extra stays an untyped Object and reaches the builder without any conversion here.
        Object extra = call.argument("extra");
        Map<String, Object> senderInfo = call.argument("sender");
        Map<String, Object> messageEntity = call.argument("msg_entity");
        Map<String, Object> receiverInfo = call.argument("receiver");

        // Both receiver and sender must be present, because a missing map makes its get throw
        // NullPointerException before any entity is built.
        long receiverInfo_uid = LongConverter.toLong(receiverInfo.get("uid"));
        String receiverInfo_nick = (String) receiverInfo.get("nick");
        String receiverInfo_portrait = (String) receiverInfo.get("portrait");

        long senderInfo_uid = LongConverter.toLong(senderInfo.get("uid"));
        String senderInfo_nick = (String) senderInfo.get("nick");
        String senderInfo_portrait = (String) senderInfo.get("portrait");

        // The type is read once and used twice, as the entity's contentType and as the key for the
        // executor lookup, so the two stay equal. Flutter's standard codec sends Dart ints that
        // fit in 32 bits as Integer, which this cast unboxes. A value such as 3000000000 arrives
        // as Long and makes the cast throw ClassCastException.
        int type = (int) messageEntity.get("type");

        NWChatMessageEntityForFlutter nwChatMessageEntityForFlutter=new NWChatMessageEntityForFlutter();
        nwChatMessageEntityForFlutter.messageId=LongConverter.toLong(messageEntity.get("msg_id"));
        nwChatMessageEntityForFlutter.conversationType= (int) messageEntity.get("conversation_type");
        nwChatMessageEntityForFlutter.targetId=LongConverter.toLong(messageEntity.get("target_id"));
        nwChatMessageEntityForFlutter.ownerId=LongConverter.toLong(messageEntity.get("owner_id"));
        // The boolean casts here and for isLocal unbox a Boolean, so a missing key gives null and
        // a NullPointerException.
        nwChatMessageEntityForFlutter.isSender= (boolean) messageEntity.get("is_sender");
        nwChatMessageEntityForFlutter.status= (int) messageEntity.get("status");
        nwChatMessageEntityForFlutter.contentType=type;
        // Timestamps, version and sequence ids go through LongConverter.toLong like the ids do,
        // since the schema above shows them as strings such as "1154545415155".
        nwChatMessageEntityForFlutter.createTime=LongConverter.toLong(messageEntity.get("create_time"));
        nwChatMessageEntityForFlutter.updateTime=LongConverter.toLong(messageEntity.get("update_time"));
        nwChatMessageEntityForFlutter.versionId=LongConverter.toLong(messageEntity.get("version_id"));
        nwChatMessageEntityForFlutter.sequenceId=LongConverter.toLong(messageEntity.get("seq_id"));
        nwChatMessageEntityForFlutter.isLocal= (boolean) messageEntity.get("isLocal");

        // content must be a map or null, because any other value, such as a string, makes the cast
        // throw ClassCastException.
        Map<String, Object> content = (Map<String, Object>) messageEntity.get("content");

        // 按内容类型交给对应的解析器填充消息内容
        ContentTypeExecutorFactory.getInstance().getExecutor(type).process(
                nwChatMessageEntityForFlutter, content);

        // The user_info map instance from the call is stored as is, without copying, after the
        // executor has run.
        Map<String, Object> userinfo = (Map<String, Object>) messageEntity.get("user_info");
        nwChatMessageEntityForFlutter.userInfo=userinfo;

        NWResendPrivateMsgRequest.Builder<NWChatMessageEntityForFlutter> builder = new NWResendPrivateMsgRequest.Builder<NWChatMessageEntityForFlutter>();
        builder.extra(extra);
        builder.msgEntity(nwChatMessageEntityForFlutter);
        builder.receiverInfo(receiverInfo_uid, receiverInfo_nick, receiverInfo_portrait);
        builder.senderInfo(senderInfo_uid, senderInfo_nick, senderInfo_portrait);
        return  builder.build();


    }

}
