/*
 * Turns a Flutter method-channel call into a private text message request. It reads content, extra
 * and the sender and receiver maps from the call's arguments, converts each uid to long, and
 * passes every field to the request builder. No state is kept between calls.
 */
package app.flutter.message;

import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;

import app.im.util.LongConverter;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

public class SendPrivateTextRequestFactory {
    public static NWSendPrivateTextMsgRequest buildRequest(MethodCall call) {
        String content = (String) call.argument("content");
        // extra is forwarded uncast, so whatever type the channel delivered reaches the builder
        // unchanged.
        Object extra = call.argument("extra");

        // Both maps are read for uid, nick and portrait keys; if either argument is absent, the
        // later get call throws NullPointerException.
        Map<String, Object> send = (Map) call.argument("sender");
        Map<String, Object> receiver = (Map) call.argument("receiver");

        // Flutter's standard codec can deliver small integers as Integer, so uid goes through
        // LongConverter rather than a direct cast.
        long receiverUid = LongConverter.toLong(receiver.get("uid"));
        String receiverNick = (String) receiver.get("nick");
        String receiverPortrait = (String) receiver.get("portrait");

        long senderUid = LongConverter.toLong(send.get("uid"));
        String senderNick = (String) send.get("nick");
        String senderPortrait = (String) send.get("portrait");

        NWSendPrivateTextMsgRequest.Builder sendPrivateTextRequestbuilder = new NWSendPrivateTextMsgRequest.Builder();

        sendPrivateTextRequestbuilder.content(content);
        sendPrivateTextRequestbuilder.extra(extra);
        sendPrivateTextRequestbuilder.receiverInfo(receiverUid, receiverNick, receiverPortrait);
        sendPrivateTextRequestbuilder.senderInfo(senderUid, senderNick, senderPortrait);

        return sendPrivateTextRequestbuilder.build();
    }
}
