/*
 * Room table row for a message's recall status, unique per pair of current-user uid and message
 * id, so each user keeps one status row per message. The Gson names on the fields map server JSON
 * keys onto columns. hostUid has no Gson name and is filled locally. The factory copies a network
 * status entity into a row, takes the target id from the caller, and stamps the uid read from
 * ImCenter when the row is built.
 */
package com.obronix.common.newimcomponent.db.table;

import com.google.gson.annotations.SerializedName;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.obronix.common.baselibcomponent.util.ProguardKeep;
import com.obronix.common.newimcomponent.ImCenter;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;

/**
 * 消息状态数据表
 */
@Entity(tableName = "message_status", indices = {@Index(value = {"hostUid", "messageId"}, unique = true)})
public class MsgStatusTableEntity implements ProguardKeep {

    /**
     * 库自增字段
     */
    @PrimaryKey(autoGenerate = true)
    public long autoId;

    /**
     * 会话类型
     */
    @SerializedName("conversation_type")
    public int conversationType;

    /**
     * 消息记录的创建时间戳
     */
    @SerializedName("create_time")
    public long createTime;

    /**
     * onetoone表示被影响用户的uid
     * groupchat表示：群id
     */
    @SerializedName("target_id")
    public long targetId;

    /**
     * 消息版本号
     */
    @SerializedName("version_id")
    public long versionId;

    /**
     * 消息唯一ID
     */
    @SerializedName("msg_id")
    public long messageId;

    /**
     * 消息的撤回状态
     */
    @SerializedName("recall_status")
    public int recallStatus;

    /**
     * 当前用户uid
     */
    public long hostUid;

    // Copies the status fields one by one, so msgStatusEntity must be non-null. hostUid is read
    // from ImCenter at call time, so rows built for different signed-in users carry different uids
    // and the unique index keeps them as separate rows.
    public static MsgStatusTableEntity fromNWMsgStatusEntity(NWMsgStatusEntity msgStatusEntity, long targetId) {
        MsgStatusTableEntity tableEntity = new MsgStatusTableEntity();
        tableEntity.conversationType = msgStatusEntity.conversationType;
        tableEntity.createTime = msgStatusEntity.createTime;
        // The target id comes from the caller, not from msgStatusEntity, so the caller decides
        // which user or group the row is filed under.
        tableEntity.targetId = targetId;
        tableEntity.versionId = msgStatusEntity.versionId;
        tableEntity.messageId = msgStatusEntity.messageId;
        tableEntity.recallStatus = msgStatusEntity.recallStatus;

        // 通过ImCenter获取当前用户uid, 存入表中
        tableEntity.hostUid = ImCenter.getInstance().getHostUid();

        return tableEntity;
    }
}
