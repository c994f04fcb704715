package com.obronix.common.newimcomponent.api.model;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.domain.utils.GsonManager;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.EntityKeys;

/**
 * 会话; C 最后一条消息的内容, U 会话对方的用户信息
 */
public class NWConversationEntity<C extends BaseMessageContent, U> implements ProguardKeep {

    @SerializedName("target_id")
    public long targetId;

    @SerializedName("conversation_type")
    public int conversationType;

    @SerializedName("version_id")
    public long versionId;

    @SerializedName("update_time")
    public long updateTime;

    @SerializedName("del_status")
    public int delStatus;

    @SerializedName("unread_count")
    public int unreadCount;

    @SerializedName("last_msg_id")
    public long lastMsgId;

    @SerializedName(EntityKeys.CONVERSATION_CONTENT_TYPE)
    public int lastMsgContentType;

    @SerializedName(EntityKeys.CONVERSATION_CONTENT)
    public BaseMessageContent lasMsgContent;

    @SerializedName("last_msg_sender_id")
    public long lastMsgSenderId;

    @SerializedName("last_msg_nick_name")
    public String lastMsgNickName;

    @SerializedName("is_last_msg_local")
    public boolean isLastMsgLocal;

    @SerializedName("last_msg_status")
    public int lastMsgStatus;

    @SerializedName("last_msg_recalled")
    public boolean lastMsgRecalled;

    @SerializedName("conversation_name")
    public String conversationName;

    @SerializedName("conversation_portrait")
    public String conversationPortrait;

    @SerializedName("top_sign")
    public int topSign;

    @SerializedName("undisturbed_sign")
    public int undisturbedSign;

    @SerializedName("draft")
    public String draft;

    @SerializedName("user_info")
    public Object userInfo;

    public static <T extends NWConversationEntity> T fromJson(String json, Class<T> clazz) {
        try {
            return GsonManager.getInstance().fromContentJson(json, clazz, clazz, EntityKeys.CONVERSATION_CONTENT_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
