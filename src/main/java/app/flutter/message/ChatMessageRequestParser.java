/*
 * Builds an NWChatMessageRequest from a Flutter call's target_id, conversation_type and extra
 * arguments.
 */
package app.flutter.message;

import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;

import io.flutter.plugin.common.MethodCall;

import app.im.util.LongConverter;

public class ChatMessageRequestParser {
    /**
     * 解析获取到ChatMessage签名
     */
    public static NWChatMessageRequest parseChatMessage(
            MethodCall call) {

        Object extra = call.argument("extra");
        long targetId = LongConverter.toLong(call.argument("target_id"));
        // This is an unboxing cast. A missing conversation_type throws NullPointerException, and a
        // value that is not an Integer throws ClassCastException.
        int conversationType = (int) call.argument("conversation_type");

        NWChatMessageRequest request = new NWChatMessageRequest();
        request.targetId = targetId;
        request.conversationType = conversationType;
        request.extra = extra;
        return request;
    }
}
