/*
 * Turns a Flutter call for a group text message that mentions users into an
 * NWSendTextAtMsgRequest. The mentioned users arrive as one JSON string and are parsed into a
 * typed list. The other arguments are read directly, and the sender map is split into uid, nick
 * and portrait before everything is set on the builder.
 */
package com.obronix.common.nvwa_im.entity.request;

import com.google.gson.reflect.TypeToken;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.request.NWSendTextAtMsgRequest;
import app.im.util.LongConverter;
import app.im.util.JsonConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.List;
import java.util.Map;

/**
 * -- @用户消息发送
 * 发送群聊文本消息体格式
 * <p>
 * {"content": "",// 文本消息内容
 * "remind_type" : 1, //  提醒类型
 * "users" : [NWImBaseUserInfoEntity]  // 被提醒人
 * "sender_info":{"uid":"xx","nick":"xx","portrait":"xx"}// 发送者信息,
 * "target_id": "111",// 接收人
 * "extra": "",//  自定义字段
 * <p>
 * }
 */
public class NWSendAtMsgRequestForFlutter {

    public static NWSendTextAtMsgRequest create(MethodCall call) {
        String content = call.argument("content");
        int remind_type = (int) call.argument("remind_type");
        // users is JSON text, not a list. The anonymous TypeToken subclass keeps the element type
        // List<NWImBaseUserInfoEntity> at runtime, which type erasure would otherwise drop.
        String users = call.argument("users");
        List<NWImBaseUserInfoEntity> list = JsonConverter.getInstance().fromJson(users,
                new TypeToken<List<NWImBaseUserInfoEntity>>() {
                });

        long target_id = LongConverter.toLong(call.argument("target_id"));

        Object extra = call.argument("extra");

        // sender_info must be present, because without it the following get throws
        // NullPointerException.
        Map<String, Object> sender_info = call.argument("sender_info");
        long sender_info_uid = LongConverter.toLong(sender_info.get("uid"));
        String sender_info_nick = (String) sender_info.get("nick");
        String sender_info_portrait = (String) sender_info.get("portrait");



        NWSendTextAtMsgRequest.Builder builder = new NWSendTextAtMsgRequest.Builder();


        builder.content(content);
        builder.remindType(remind_type);
        builder.targetId(target_id);
        builder.userList(list);
        builder.extra(extra);
        builder.senderInfo(sender_info_uid, sender_info_nick, sender_info_portrait);

        return  builder.build();
    }

}
