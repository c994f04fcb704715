package com.obronix.common.nvwa_im.entity.request;

import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;

import io.flutter.plugin.common.MethodCall;

import app.im.util.LongConverter;

public class NWGetGroupMemberRequestForFlutter {

    public static NWGetGroupMemberListRequest create(MethodCall call) {
        NWGetGroupMemberListRequest request = new NWGetGroupMemberListRequest();
        request.groupId = LongConverter.toLong(call.argument("target_id"));
        request.extra = call.argument("extra");
        return request;
    }
}
