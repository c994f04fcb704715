/*
 * Maps a Flutter call for a plain group text message onto an NWSendGroupTextMsgRequest. Content,
 * target_id as a long, extra and the sender map's uid, nick and portrait are read and handed to
 * the builder.
 */
package com.obronix.common.nvwa_im.entity.request;

import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import app.im.util.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class NWSendGroupTextMsgRequestForFlutter {
    public static NWSendGroupTextMsgRequest create(MethodCall call){
        String content = (String) call.argument("content");

        long target_id = LongConverter.toLong(call.argument("target_id"));

        // extra stays an untyped Object and is passed along without conversion.
        Object extra = call.argument("extra");
        // A missing sender_info map makes the following get throw NullPointerException.
        Map<String, Object> sender_info = call.argument("sender_info");
        long sender_info_uid = LongConverter.toLong(sender_info.get("uid"));
        String sender_info_nick = (String) sender_info.get("nick");
        String sender_info_portrait = (String) sender_info.get("portrait");
        NWSendGroupTextMsgRequest.Builder builder = new NWSendGroupTextMsgRequest.Builder();
        builder.content(content);
        builder.targetId(target_id);
        builder.extra(extra);
        builder.senderInfo(sender_info_uid, sender_info_nick, sender_info_portrait);

        return  builder.build();
    }
}
