/*
 * Copies the three draft arguments of a Flutter call into a new NWSaveDraftRequest by direct field
 * assignment. target_id is converted to long by LongConverter.toLong.
 */
package com.obronix.common.nvwa_im.entity.request;

import com.obronix.common.newimcomponent.api.model.request.NWSaveDraftRequest;
import app.im.util.LongConverter;

import io.flutter.plugin.common.MethodCall;

/**
 * 保存草稿
 * {
 *     "target_id": "",
 *     "conversation_type": 1,
 *     "content": ""
 * }
 */
public class NWSaveDraftRequestForFlutter {
    public static NWSaveDraftRequest create(MethodCall call){
        long targetId = LongConverter.toLong(call.argument("target_id"));
        // conversation_type must be present and a 32-bit Dart int, because unboxing null throws
        // NullPointerException.
        int conversation_type = (int) call.argument("conversation_type");
        String content = call.argument("content");
        NWSaveDraftRequest nwSaveDraftRequest = new NWSaveDraftRequest();

        nwSaveDraftRequest.targetId=targetId;
        nwSaveDraftRequest.conversationType=conversation_type;
        nwSaveDraftRequest.content=content;
        return nwSaveDraftRequest;
    }
}
