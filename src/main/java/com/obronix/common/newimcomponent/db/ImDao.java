package com.obronix.common.newimcomponent.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;

import java.util.List;

/**
 * IM 数据库的访问 (实现为 ImDao_Impl)
 */
@Dao
public abstract class ImDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insertChatMsg(ChatMsgTableEntity entity);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertChatMsgs(List<ChatMsgTableEntity> messages);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertConversations(List<ConversationTableEntity> conversations);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insertConversation(ConversationTableEntity conversation);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract long insertUserInfo(UserInfoTableEntity user);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertUserInfos(List<UserInfoTableEntity> users);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertRecallChatMsgs(List<MsgStatusTableEntity> list);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateConversation(ConversationTableEntity conversation);

    @Update(onConflict = OnConflictStrategy.REPLACE)
    public abstract void updateConversations(List<ConversationTableEntity> conversation);

    /**
     * 发送成功: 删掉本地的假消息 (messageId 为 0), 写入服务端的消息
     */
    @Transaction
    public long updateLocalFakeMsg(ChatMsgTableEntity message) {
        deleteLocalFakeMsg(message.hostUid, message.targetId, message.conversationType, message.sequenceId);
        return insertChatMsg(message);
    }

    /**
     * 本地生成的会话换成新的会话数据
     */
    @Transaction
    public long updateLocalFakeConversation(ConversationTableEntity conversation) {
        deleteConversation(conversation.hostUid, conversation.targetId, conversation.conversationType);
        return insertConversation(conversation);
    }

    /**
     * 删除会话及其消息
     */
    @Transaction
    public void clearConversation(long hostUid, long targetId, int type) {
        deleteConversation(hostUid, targetId, type);
        clearMsgOfConversation(hostUid, targetId, type);
    }

    /**
     * 清空当前用户的消息、会话和消息状态
     */
    @Transaction
    public void clearAll(long hostUid) {
        clearAllMsg(hostUid);
        clearAllConversation(hostUid);
        clearMsgStatus(hostUid);
    }

    @Query("DELETE FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type AND sequenceId = :sequenceId AND messageId = 0")
    public abstract void deleteLocalFakeMsg(long hostUid, long targetId, int type, long sequenceId);

    @Query("DELETE FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type")
    public abstract void clearMsgOfConversation(long hostUid, long targetId, int type);

    @Query("DELETE FROM chat_messages WHERE messageId = :messageId AND sequenceId = :sequenceId")
    public abstract void deleteMessage(long messageId, long sequenceId);

    @Query("DELETE FROM conversations WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type")
    public abstract void deleteConversation(long hostUid, long targetId, int type);

    @Query("DELETE FROM chat_messages WHERE hostUid = :hostUid")
    public abstract void clearAllMsg(long hostUid);

    @Query("DELETE FROM conversations WHERE hostUid = :hostUid")
    public abstract void clearAllConversation(long hostUid);

    @Query("DELETE FROM user_info")
    public abstract void clearAllUserInfo();

    @Query("DELETE FROM message_status WHERE hostUid = :hostUid ")
    public abstract void clearMsgStatus(long hostUid);

    @Query("SELECT * FROM chat_messages WHERE messageId = :messageId AND sequenceId = :sequenceId AND hostUid = :hostUid AND targetId = :targetId AND conversationType = :type")
    public abstract ChatMsgTableEntity getChatMessage(long hostUid, long targetId, int type, long messageId, long sequenceId);

    @Query("SELECT originDataString FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type AND versionId < :versionId ORDER BY createTime DESC LIMIT :count")
    public abstract List<String> getChatMessageOrginData(long hostUid, long targetId, int type, long versionId, int count);

    @Query("SELECT * FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type AND versionId < :versionId ORDER BY createTime DESC LIMIT :count")
    public abstract List<ChatMsgTableEntity> getChatMessages(long hostUid, long targetId, int type, long versionId, int count);

    @Query("SELECT * FROM chat_messages WHERE  versionId = :versionId ORDER BY sequenceId DESC ")
    public abstract List<ChatMsgTableEntity> getMaxChatMessages(long versionId);

    @Query("SELECT messageId FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type AND versionId < :versionId ORDER BY createTime DESC LIMIT :count")
    public abstract List<Long> getChatMessageIds(long hostUid, long targetId, int type, long versionId, int count);

    @Query("SELECT originDataString FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type AND versionId = :versionId AND createTime <:createTime ORDER BY createTime DESC ")
    public abstract List<String> getLeftMsgOfTheSameVersionId(long hostUid, long targetId, int type, long versionId, long createTime);

    @Query("SELECT * FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type AND versionId >= :versionId ORDER BY createTime ")
    public abstract List<ChatMsgTableEntity> getNewChatMsgs(long hostUid, long targetId, int type, long versionId);

    @Query("SELECT MAX(versionId) FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type")
    public abstract long getFetchMsgMaxVersionId(long hostUid, long targetId, int type);

    @Query("SELECT MAX(sequenceId) FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type")
    public abstract long getFetchMsgMaxSequenceId(long hostUid, long targetId, int type);

    @Query("SELECT MAX(versionId) FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type AND isLocal = 0 ")
    public abstract long getFetchNewMsgVersion(long hostUid, long targetId, int type);

    @Query("SELECT MIN(versionId) FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type AND isLocal = 0")
    public abstract long getFetchHistoryMsgVersion(long hostUid, long targetId, int type);

    @Query("SELECT COUNT(*) FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type ")
    public abstract long getLocalMsgCount(long hostUid, long targetId, int type);

    @Query("SELECT MAX(versionId) FROM conversations WHERE hostUid = :hostUid AND topSign = :topSign")
    public abstract long getFetchNewConversationVersion(long hostUid, int topSign);

    @Query("SELECT MIN(versionId) FROM conversations WHERE hostUid = :hostUid")
    public abstract long getFetchHistoryConversationVersion(long hostUid);

    @Query("SELECT originDataString FROM conversations WHERE isLastMsgLocal = 1")
    public abstract List<String> getOriginStringLocalConversation();

    @Query("SELECT * FROM conversations WHERE hostUid = :hostUid AND versionId < :versionId AND topSign = :topSign ORDER BY updateTime DESC LIMIT :count")
    public abstract List<ConversationTableEntity> getConversationList(long hostUid, long versionId, int count, int topSign);

    @Query("SELECT originDataString FROM conversations WHERE hostUid = :hostUid AND versionId = :versionId AND updateTime <:updateTime ORDER BY updateTime DESC ")
    public abstract List<String> getLeftConversationOfTheSameVersionId(long hostUid, long versionId, long updateTime);

    @Query("SELECT unreadCount FROM conversations WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type")
    public abstract int getUnReadCount(long hostUid, long targetId, int type);

    @Query("SELECT * FROM conversations WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type")
    public abstract ConversationTableEntity getConversation(long hostUid, long targetId, int type);

    @Query("SELECT * FROM conversations WHERE hostUid = :hostUid")
    public abstract List<ConversationTableEntity> getConversations(long hostUid);

    @Query("SELECT MAX(createTime) FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type")
    public abstract long getMaxCreateTime(long hostUid, long targetId, int type);

    @Query("SELECT MAX(versionId) FROM chat_messages WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type")
    public abstract long getMaxVersionId(long hostUid, long targetId, int type);

    @Query("SELECT COUNT(*) FROM conversations WHERE hostUid = :hostUid")
    public abstract int getConversationCount(long hostUid);

    @Query("SELECT * FROM user_info WHERE uid = :uid")
    public abstract UserInfoTableEntity getUserInfo(long uid);

    @Query("SELECT * FROM user_info WHERE uid IN(:uids)")
    public abstract List<UserInfoTableEntity> getUserInfos(List<Long> uids);

    @Query("SELECT originDataString FROM conversations WHERE targetId IN(:targetIds) ORDER BY updateTime DESC")
    public abstract List<String> getConversationsWithTargetIds(List<Long> targetIds);

    @Query("SELECT MAX(versionId) FROM message_status WHERE hostUid = :hostUid AND targetId = :targetId AND conversationType = :type")
    public abstract long getRecallMsgMaxVersionId(long hostUid, long targetId, int type);

    @Query("SELECT * FROM message_status WHERE messageId IN(:messageIds)ORDER BY createTime DESC")
    public abstract List<MsgStatusTableEntity> getMsgStatusList(List<Long> messageIds);

    @Query("SELECT * FROM message_status WHERE messageId =:messageId")
    public abstract MsgStatusTableEntity getMsgStatus(long messageId);
}
