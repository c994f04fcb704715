package com.obronix.common.nvwa_im.entity.request;

import com.obronix.common.newimcomponent.api.model.request.NWDeleteMessageRequest;

import io.flutter.plugin.common.MethodCall;

import app.im.util.LongConverter;

public class NWDeleteMessageRequestForFlutter {

    public static NWDeleteMessageRequest create(MethodCall call) {
        NWDeleteMessageRequest request = new NWDeleteMessageRequest();
        request.targetId = LongConverter.toLong(call.argument("target_id"));
        request.conversationType = (int) call.argument("conversation_type");
        request.messageId = LongConverter.toLong(call.argument("msg_id"));
        request.sequenceId = LongConverter.toLong(call.argument("seq_id"));
        request.extra = call.argument("extra");
        return request;
    }
}
