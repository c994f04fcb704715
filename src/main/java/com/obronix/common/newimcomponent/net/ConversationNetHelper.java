package com.obronix.common.newimcomponent.net;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.api.model.NWRspClearConversationMessageEntity;
import com.obronix.common.newimcomponent.net.model.NvwaIMParamEntity;
import com.obronix.nvwahttp.base.request.Request;
import com.obronix.nvwahttp.rx.RxNvwaHttp;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import java.util.List;

import rx.Observable;

/**
 * 会话的 http 接口
 */
public class ConversationNetHelper {

    /**
     * 清空会话中的消息
     */
    public static Observable<RxNetResponse<NWRspClearConversationMessageEntity>> clearConversationMessage(long hostUid,
            long targetId, int conversationType, Object extra) {
        RqClearConversationParams params = new RqClearConversationParams();
        params.uid = hostUid;
        params.targetId = targetId;
        params.conversationType = conversationType;
        params.extra = extra;
        return RxNvwaHttp.post(params, NWRspClearConversationMessageEntity.class);
    }

    /**
     * versionId 之后有变化的会话 (versionId 为 0 时全部)
     */
    public static Observable<RxNetResponse<RspConversationListEntity>> getNewConversations(long versionId, Object extra) {
        RqConversationListParams params = new RqNewConversationParams();
        params.versionId = versionId;
        params.extra = extra;
        return RxNvwaHttp.post(params, RspConversationListEntity.class);
    }

    /**
     * versionId 之前的会话
     */
    public static Observable<RxNetResponse<RspConversationListEntity>> getHistoryConversations(long versionId, Object extra) {
        RqConversationListParams params = new RqHistoryConversationParams();
        params.versionId = versionId;
        params.extra = extra;
        return RxNvwaHttp.post(params, RspConversationListEntity.class);
    }

    public static Observable<RxNetResponse<RspConversationListEntity>> getConversationsWithTargets(List<Long> targetIds) {
        RqTargetsParams params = new RqTargetsParams();
        params.targetIds = targetIds;
        return RxNvwaHttp.post(params, RspConversationListEntity.class);
    }

    /**
     * 会话的设置: 已读、删除、置顶、免打扰; 回包解析为 clazz
     */
    public static <T> Observable<RxNetResponse<T>> setConversation(String urlKey, long targetId, int conversationType,
            int sign, Object extra, Class<T> clazz) {
        RqConversationParams params;
        switch (urlKey) {
            case HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_READ:
                params = new RqReadParams();
                break;
            case HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_DEL:
                params = new RqDelParams();
                break;
            case HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_SET_TOP:
                params = new RqTopParams();
                break;
            case HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_SET_UNDISTURBED:
                params = new RqUndisturbedParams();
                break;
            case HttpUrlConfig.IMCENTER_MESSAGE_V2_CLEAR_ALL_UNREAD:
                params = new RqClearAllUnreadParams();
                break;
            default:
                params = new RqUnreadCountParams();
                break;
        }
        params.targetId = targetId;
        params.conversationType = conversationType;
        params.sign = sign;
        params.extra = extra;
        return RxNvwaHttp.post(params, clazz);
    }

    public static class RspConversationListEntity {
        @SerializedName("has_more")
        public boolean hasMore;
        @SerializedName("conversations")
        public List<JsonElement> conversationList;
    }

    private static class RqConversationListParams extends NvwaIMParamEntity {
        @SerializedName("version_id")
        public long versionId;
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_NEW_CONVERSATION)
    private static class RqNewConversationParams extends RqConversationListParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_HISTORY_CONVERSATION)
    private static class RqHistoryConversationParams extends RqConversationListParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_WITH_TARGETS)
    private static class RqTargetsParams extends NvwaIMParamEntity {
        @SerializedName("target_ids")
        public List<Long> targetIds;
    }

    private static class RqConversationParams extends NvwaIMParamEntity {
        @SerializedName("target_id")
        public long targetId;
        @SerializedName("conversation_type")
        public int conversationType;
        @SerializedName("sign")
        public int sign;
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_READ)
    private static class RqReadParams extends RqConversationParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_DEL)
    private static class RqDelParams extends RqConversationParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_SET_TOP)
    private static class RqTopParams extends RqConversationParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_SET_UNDISTURBED)
    private static class RqUndisturbedParams extends RqConversationParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_CLEAR_ALL_UNREAD)
    private static class RqClearAllUnreadParams extends RqConversationParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_UNREAD_COUNT)
    private static class RqUnreadCountParams extends RqConversationParams {
    }

    @Request(urlKey = HttpUrlConfig.IMCENTER_MESSAGE_V2_CLEAR_CONVERSATION)
    private static class RqClearConversationParams extends NvwaIMParamEntity {
        @SerializedName("uid")
        public long uid;
        @SerializedName("target_id")
        public long targetId;
        @SerializedName("conversation_type")
        public int conversationType;
    }
}
