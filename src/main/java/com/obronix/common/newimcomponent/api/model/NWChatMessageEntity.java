package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.domain.utils.GsonManager;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.EntityKeys;

/**
 * 聊天消息; 字段名即服务端和 Flutter 的消息 json
 */
public class NWChatMessageEntity<T> implements ProguardKeep {

    @SerializedName("msg_id")
    public long messageId;

    /**
     * 1 单聊, 2 群聊
     */
    @SerializedName("conversation_type")
    public int conversationType;

    @SerializedName("target_id")
    public long targetId;

    @SerializedName("owner_id")
    public long ownerId;

    @SerializedName("is_sender")
    public boolean isSender;

    /**
     * 0 正常, 1 发送中, 2 发送失败
     */
    @SerializedName("status")
    public int status;

    @SerializedName(EntityKeys.MSG_CONTENT_TYPE_KEY)
    public int contentType;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("update_time")
    public long updateTime;

    @SerializedName("version_id")
    public long versionId;

    @SerializedName("seq_id")
    public long sequenceId;

    @SerializedName("isLocal")
    public boolean isLocal;

    @SerializedName(EntityKeys.MSG_CONTENT_KEY)
    public BaseMessageContent content;

    @SerializedName("user_info")
    public Object userInfo;

    @SerializedName("extra")
    public Object extra;

    @SerializedName("recall_status")
    public int recallStatus;

    @SerializedName("recall_time")
    public long recallTime;

    /**
     * 按消息类型解析消息体
     */
    public static <T extends NWChatMessageEntity> T fromJson(String json, Class<T> clazz) {
        try {
            return GsonManager.getInstance().fromContentJson(json, clazz, clazz, EntityKeys.MSG_CONTENT_TYPE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
