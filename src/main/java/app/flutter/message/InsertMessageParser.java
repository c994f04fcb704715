/*
 * Turns a Flutter insert-message call into an insert request. The raw content map is wrapped in an
 * NwFlutterContentWrapper, and content_type, conversation_type and target_id are copied across.
 * The class extends the request type, and its factory returns an instance of itself.
 */
package app.flutter.message;

import com.obronix.common.newimcomponent.api.flutter.NwFlutterContentWrapper;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import io.flutter.plugin.common.MethodCall;

import java.util.Map;

import app.im.util.LongConverter;

public class InsertMessageParser extends NWInsertMessageRequest<BaseMessageContent> {

    /**
     * 解析获取到插入消息签名
     */
    public static InsertMessageParser parseInsertMessage(
            MethodCall call
    ) {
        // Unboxing casts: a missing content_type or conversation_type throws NullPointerException.
        int contentType = (int) call.argument("content_type");
        Map content = (Map) call.argument("content");
        int conversationType = (int) call.argument("conversation_type");
        Long targetId = LongConverter.toLong(call.argument("target_id"));

        NwFlutterContentWrapper flutterContent = new NwFlutterContentWrapper();
        flutterContent.realDataContent = content;

        InsertMessageParser insertMessageRequest = new InsertMessageParser();
        insertMessageRequest.content = flutterContent;
        insertMessageRequest.customContentType = contentType;
        insertMessageRequest.conversationType = conversationType;
        // The field is a primitive, so a null target id is stored as 0.
        insertMessageRequest.targetId = targetId == null ? 0 : targetId;
        return insertMessageRequest;
    }
}
