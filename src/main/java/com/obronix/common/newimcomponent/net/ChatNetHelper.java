package com.obronix.common.newimcomponent.net;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;
import com.obronix.common.newimcomponent.domain.entity.RspBaseEntity;
import com.obronix.common.newimcomponent.domain.entity.RspFirstScreenEntity;
import com.obronix.common.newimcomponent.domain.entity.RspMsgListEntity;
import com.obronix.common.newimcomponent.domain.entity.RspMsgStatusListEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.NWAtContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.newimcomponent.net.model.NWVoiceContent;
import com.obronix.common.newimcomponent.net.model.NvwaIMParamEntity;
import com.obronix.nvwahttp.base.request.Request;
import com.obronix.nvwahttp.rx.RxNvwaHttp;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import rx.Observable;

/**
 * 消息的 http 接口
 */
public class ChatNetHelper {

    /**
     * 会话的首屏消息
     */
    public static Observable<RxNetResponse<RspFirstScreenEntity>> getFistScreen(int conversationType, long targetId, Object extra) {
        RqMsgListParams params = new RqFirstScreenParams();
        params.conversationType = conversationType;
        params.targetId = targetId;
        params.extra = extra;
        return RxNvwaHttp.post(params, RspFirstScreenEntity.class);
    }

    /**
     * versionId 之前的历史消息
     */
    public static Observable<RxNetResponse<RspMsgListEntity>> getHistoryMsgs(int conversationType, long targetId, long versionId, Object extra) {
        RqMsgListParams params = new RqHistoryParams();
        params.conversationType = conversationType;
        params.targetId = targetId;
        params.versionId = versionId;
        params.extra = extra;
        return RxNvwaHttp.post(params, RspMsgListEntity.class);
    }

    /**
     * versionId 之后的新消息
     */
    public static Observable<RxNetResponse<RspMsgListEntity>> requestNewChatMsgs(int conversationType, long targetId, long versionId, Object extra) {
        RqMsgListParams params = new RqNewParams();
        params.conversationType = conversationType;
        params.targetId = targetId;
        params.versionId = versionId;
        params.extra = extra;
        return RxNvwaHttp.post(params, RspMsgListEntity.class);
    }

    /**
     * versionId 之后的消息状态 (撤回)
     */
    public static Observable<RxNetResponse<RspMsgStatusListEntity>> getMsgStatusList(long targetId, long versionId, int conversationType) {
        RqMsgListParams params = new RqMsgStatusParams();
        params.conversationType = conversationType;
        params.targetId = targetId;
        params.versionId = versionId;
        return RxNvwaHttp.post(params, RspMsgStatusListEntity.class);
    }

    public static <T extends NWChatMessageEntity<?>> Observable<RxNetResponse<T>> sendTextMessage(String content, long targetId,
            int conversationType, long sequenceId, Object extra, NWImSimpleUserEntity senderInfo,
            NWImSimpleUserEntity receiverInfo, Class<T> msgClazz) {
        BaseMessageContent textContent = new BaseMessageContent();
        textContent.content = content;
        return send(textContent, 1, targetId, conversationType, sequenceId, extra, senderInfo, receiverInfo, msgClazz);
    }

    public static <T extends NWChatMessageEntity<?>> Observable<RxNetResponse<T>> sendImageMessage(NWImageContent content, long targetId,
            int conversationType, long sequenceId, Object extra, NWImSimpleUserEntity senderInfo,
            NWImSimpleUserEntity receiverInfo, Class<T> msgClazz) {
        return send(content, 2, targetId, conversationType, sequenceId, extra, senderInfo, receiverInfo, msgClazz);
    }

    public static <T extends NWChatMessageEntity<?>> Observable<RxNetResponse<T>> sendVoiceMessage(NWVoiceContent content, long targetId,
            int conversationType, long sequenceId, Object extra, NWImSimpleUserEntity senderInfo,
            NWImSimpleUserEntity receiverInfo, Class<T> msgClazz) {
        return send(content, 3, targetId, conversationType, sequenceId, extra, senderInfo, receiverInfo, msgClazz);
    }

    public static <T extends NWChatMessageEntity<?>> Observable<RxNetResponse<T>> sendCustomMessage(BaseMessageContent content, int contentType,
            long targetId, int conversationType, long sequenceId, Object extra, NWImSimpleUserEntity senderInfo,
            NWImSimpleUserEntity receiverInfo, Class<T> msgClazz) {
        return send(content, contentType, targetId, conversationType, sequenceId, extra, senderInfo, receiverInfo, msgClazz);
    }

    public static <T extends NWChatMessageEntity<?>> Observable<RxNetResponse<T>> sendTextAtMessage(NWAtContent content, long targetId,
            int conversationType, long sequenceId, Object extra, NWImSimpleUserEntity senderInfo,
            NWImSimpleUserEntity receiverInfo, Class<T> msgClazz) {
        return send(content, 35, targetId, conversationType, sequenceId, extra, senderInfo, receiverInfo, msgClazz);
    }

    private static <T extends NWChatMessageEntity<?>> Observable<RxNetResponse<T>> send(Object content, int contentType,
            long targetId, int conversationType, long sequenceId, Object extra, NWImSimpleUserEntity senderInfo,
            NWImSimpleUserEntity receiverInfo, Class<T> msgClazz) {
        RqSendParams params = new RqSendParams();
        params.content = content;
        params.contentType = contentType;
        params.targetId = targetId;
        params.conversationType = conversationType;
        params.sequenceId = sequenceId;
        params.extra = extra;
        params.senderInfo = senderInfo;
        params.receiverInfo = receiverInfo;
        return RxNvwaHttp.post(params, msgClazz);
    }

    public static Observable<RxNetResponse<RspBaseEntity>> deleteMessage(long targetId, long messageId, int conversationType, Object extra) {
        RqMsgParams params = new RqDeleteParams();
        params.targetId = targetId;
        params.messageId = messageId;
        params.conversationType = conversationType;
        params.extra = extra;
        return RxNvwaHttp.post(params, RspBaseEntity.class);
    }

    public static Observable<RxNetResponse<NWMsgStatusEntity>> recallMessage(long targetId, long messageId, int conversationType, Object extra) {
        RqMsgParams params = new RqWithdrawParams();
        params.targetId = targetId;
        params.messageId = messageId;
        params.conversationType = conversationType;
        params.extra = extra;
        return RxNvwaHttp.post(params, NWMsgStatusEntity.class);
    }

    private static class RqMsgListParams extends NvwaIMParamEntity {
        @SerializedName("conversation_type")
        public int conversationType;
        @SerializedName("target_id")
        public long targetId;
        @SerializedName("version_id")
        public long versionId;
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_FIRST_SCREEN)
    private static class RqFirstScreenParams extends RqMsgListParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_HISTORY_LIST)
    private static class RqHistoryParams extends RqMsgListParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_NEW_LIST)
    private static class RqNewParams extends RqMsgListParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_MSG_STATUS_LIST)
    private static class RqMsgStatusParams extends RqMsgListParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_SEND)
    private static class RqSendParams extends NvwaIMParamEntity {
        @SerializedName("conversation_type")
        public int conversationType;
        @SerializedName("target_id")
        public long targetId;
        @SerializedName("seq_id")
        public long sequenceId;
        @SerializedName("type")
        public int contentType;
        @SerializedName("content")
        public Object content;
        @SerializedName("sender")
        public NWImSimpleUserEntity senderInfo;
        @SerializedName("receiver")
        public NWImSimpleUserEntity receiverInfo;
    }

    private static class RqMsgParams extends NvwaIMParamEntity {
        @SerializedName("conversation_type")
        public int conversationType;
        @SerializedName("target_id")
        public long targetId;
        @SerializedName("msg_id")
        public long messageId;
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_DELETE_MSG)
    private static class RqDeleteParams extends RqMsgParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_WITHDRAW)
    private static class RqWithdrawParams extends RqMsgParams {
    }
}
