package com.obronix.common.nvwa_im.entity.request;

import com.obronix.common.newimcomponent.api.model.request.NWRecallMessageRequest;

import io.flutter.plugin.common.MethodCall;

import app.im.util.LongConverter;

public class NWRecallMessageRequestForFlutter {

    public static NWRecallMessageRequest create(MethodCall call) {
        NWRecallMessageRequest request = new NWRecallMessageRequest();
        request.targetId = LongConverter.toLong(call.argument("target_id"));
        request.conversationType = (int) call.argument("conversation_type");
        request.messageId = LongConverter.toLong(call.argument("msg_id"));
        request.extra = call.argument("extra");
        return request;
    }
}
