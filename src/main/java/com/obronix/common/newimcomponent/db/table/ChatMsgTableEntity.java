package com.obronix.common.newimcomponent.db.table;

import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.ImCenter;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.util.Parser;

/**
 * 聊天消息数据表; 消息整体以 json 存于 originDataString
 */
@Entity(tableName = "chat_messages",
        indices = {@Index(value = {"hostUid", "targetId", "conversationType", "messageId", "sequenceId"}, unique = true)})
public class ChatMsgTableEntity implements ProguardKeep {

    /**
     * 库自增字段
     */
    @PrimaryKey(autoGenerate = true)
    public long autoId;

    /**
     * 当前登录用户
     */
    public long hostUid;

    /**
     * 服务端消息 id; 本地消息为 0
     */
    public long messageId;

    public int conversationType;

    public long targetId;

    public long createTime;

    /**
     * 本地序列 id
     */
    public long sequenceId;

    public long versionId;

    public String originDataString;

    public boolean isLocal;

    public static ChatMsgTableEntity fromJson(String json) {
        try {
            return fromJson(JsonParser.parseString(json));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 服务端下发的一条消息
     */
    public static ChatMsgTableEntity fromJson(JsonElement jsonElement) {
        if (jsonElement == null || !jsonElement.isJsonObject()) {
            return null;
        }
        JsonObject json = jsonElement.getAsJsonObject();
        ChatMsgTableEntity tableEntity = new ChatMsgTableEntity();
        tableEntity.hostUid = ImCenter.getInstance().getHostUid();
        tableEntity.messageId = optLong(json, "msg_id");
        tableEntity.conversationType = (int) optLong(json, "conversation_type");
        tableEntity.targetId = optLong(json, "target_id");
        tableEntity.createTime = optLong(json, "create_time");
        tableEntity.sequenceId = optLong(json, "seq_id");
        tableEntity.versionId = optLong(json, "version_id");
        tableEntity.isLocal = json.has("isLocal") && json.get("isLocal").getAsBoolean();
        tableEntity.originDataString = json.toString();
        return tableEntity;
    }

    public static ChatMsgTableEntity fromChatMsgEntity(NWChatMessageEntity<?> msgEntity) {
        ChatMsgTableEntity tableEntity = new ChatMsgTableEntity();
        tableEntity.hostUid = ImCenter.getInstance().getHostUid();
        tableEntity.messageId = msgEntity.messageId;
        tableEntity.conversationType = msgEntity.conversationType;
        tableEntity.targetId = msgEntity.targetId;
        tableEntity.createTime = msgEntity.createTime;
        tableEntity.sequenceId = msgEntity.sequenceId;
        tableEntity.versionId = msgEntity.versionId;
        tableEntity.isLocal = msgEntity.isLocal;
        tableEntity.originDataString = Parser.get().toJson(msgEntity);
        return tableEntity;
    }

    static long optLong(JsonObject json, String key) {
        JsonElement value = json.get(key);
        return value == null || value.isJsonNull() ? 0 : value.getAsLong();
    }
}
