package com.obronix.common.newimcomponent.db.table;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.ImCenter;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.util.Parser;

/**
 * 会话数据表; 会话整体以 json 存于 originDataString
 */
@Entity(tableName = "conversations",
        indices = {@Index(value = {"hostUid", "targetId", "conversationType"}, unique = true)})
public class ConversationTableEntity implements ProguardKeep {

    /**
     * 库自增字段
     */
    @PrimaryKey(autoGenerate = true)
    public long autoId;

    public long hostUid;

    public long targetId;

    public int conversationType;

    public long updateTime;

    public int unreadCount;

    public long versionId;

    /**
     * 置顶 1, 否则 0
     */
    public int topSign;

    /**
     * 免打扰 1, 否则 0
     */
    public int undisturbedSign;

    public String originDataString;

    /**
     * 最后一条消息是本地消息 (未发出)
     */
    public boolean isLastMsgLocal;

    public String draft;

    /**
     * 服务端下发的一个会话
     */
    public static ConversationTableEntity fromJson(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return null;
        }
        JsonObject json = jsonElement.getAsJsonObject();
        ConversationTableEntity tableEntity = new ConversationTableEntity();
        tableEntity.hostUid = ImCenter.getInstance().getHostUid();
        tableEntity.targetId = ChatMsgTableEntity.optLong(json, "target_id");
        tableEntity.conversationType = (int) ChatMsgTableEntity.optLong(json, "conversation_type");
        tableEntity.updateTime = ChatMsgTableEntity.optLong(json, "update_time");
        tableEntity.unreadCount = (int) ChatMsgTableEntity.optLong(json, "unread_count");
        tableEntity.versionId = ChatMsgTableEntity.optLong(json, "version_id");
        tableEntity.topSign = (int) ChatMsgTableEntity.optLong(json, "top_sign");
        tableEntity.undisturbedSign = (int) ChatMsgTableEntity.optLong(json, "undisturbed_sign");
        tableEntity.isLastMsgLocal = json.has("is_last_msg_local") && json.get("is_last_msg_local").getAsBoolean();
        tableEntity.draft = json.has("draft") && !json.get("draft").isJsonNull() ? json.get("draft").getAsString() : null;
        tableEntity.originDataString = json.toString();
        return tableEntity;
    }

    public static <T extends NWConversationEntity<?, ?>> ConversationTableEntity fromConversationItem(T item) {
        ConversationTableEntity tableEntity = new ConversationTableEntity();
        tableEntity.hostUid = ImCenter.getInstance().getHostUid();
        tableEntity.targetId = item.targetId;
        tableEntity.conversationType = item.conversationType;
        tableEntity.updateTime = item.updateTime;
        tableEntity.unreadCount = item.unreadCount;
        tableEntity.versionId = item.versionId;
        tableEntity.topSign = item.topSign;
        tableEntity.undisturbedSign = item.undisturbedSign;
        tableEntity.isLastMsgLocal = item.isLastMsgLocal;
        tableEntity.draft = item.draft;
        tableEntity.originDataString = Parser.get().toJson(item);
        return tableEntity;
    }
}
