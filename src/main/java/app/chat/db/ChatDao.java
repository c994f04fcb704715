/*
 * Abstract data-access contract for a chat store of conversations and messages, each scoped by
 * host uid, target id and conversation type, with version-number lookups, paged reads, inserts and
 * deletes. The two concrete methods only fix the order in which the abstract deletes and inserts
 * run. A subclass is expected to wrap each of those sequences in one transaction so that it
 * commits as a unit.
 */
package app.chat.db;

import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;

import java.util.List;

/**
 * Every query and delete takes hostUid first, so data for different hosts in the same tables never
 * mixes.
 */
public abstract class ChatDao {

    // 批量更新操作使用事务处理，确保原子性，避免混乱，确保 beginTransaction 和 setTransactionSuccessful 必须成对调用
    // 获取会话列表的总version
    public abstract long getMaxConversationVersion(long hostUid);

    /**
     * Highest versionId among all messages of one conversation, local rows included, unlike the
     * remote variant below.
     */
    public abstract long getMaxMessageVersion(long hostUid, long targetId, int conversationType);

    /**
     * Same maximum, but the implementation counts only rows with isLocal = 0.
     */
    public abstract long getMaxRemoteMessageVersion(long hostUid, long targetId, int conversationType);

    /**
     * Lowest versionId among non-local messages of the conversation, with the same isLocal = 0
     * filter as the remote maximum.
     */
    public abstract long getMinMessageVersion(long hostUid, long targetId, int conversationType);

    public abstract int getUnreadCount(long hostUid, long targetId, int conversationType);

    /**
     * Returns up to limit messages whose versionId is strictly below the given one, newest
     * createTime first.
     */
    public abstract List<ChatMsgTableEntity> getMessagesBefore(long hostUid, long targetId, int conversationType, long versionId, int limit);

    public abstract List<Long> getMessageIdsAfterVersion(long hostUid, long targetId, int conversationType, long versionId);

    public abstract List<String> getMessageOriginData(long hostUid, long targetId, int conversationType, long versionId, long createTime);

    public abstract List<String> getRecentConversationOrigins(long hostUid, long versionId, int limit);

    public abstract ConversationTableEntity getConversation(long hostUid, long targetId, int conversationType);

    public abstract void deleteConversation(long hostUid, long targetId, int conversationType);

    public abstract void deleteMessagesByConversation(long hostUid, long targetId, int conversationType);

    /**
     * Removes only rows of that conversation with this sequenceId whose messageId is still 0, so a
     * stored message that already carries a messageId survives.
     */
    public abstract void deleteMessagesBySequence(long hostUid, long targetId, int conversationType, long sequenceId);

    public abstract void deleteMessagesByHost(long hostUid);

    public abstract void deleteConversationsByHost(long hostUid);

    public abstract long insertMessage(ChatMsgTableEntity entity);

    public abstract void insertMessages(List<ChatMsgTableEntity> entities);

    public abstract void insertConversations(List<ConversationTableEntity> entities);

    /**
     * 更新
     */
    public abstract void updateConversation(ConversationTableEntity entity);

    /**
     * 删除操作中涉及会话表和消息表的操作
     */
    public void deleteConversationAndMessages(long hostUid, long targetId, int conversationType) {
        // The conversation row goes first and its messages second; without an enclosing
        // transaction a failure in between leaves messages with no conversation row.
        deleteConversation(hostUid, targetId, conversationType);
        deleteMessagesByConversation(hostUid, targetId, conversationType);
    }

    /**
     * Clears messages before conversations for one host; on its own this is two separate writes,
     * so a subclass must supply the atomicity.
     */
    public void deleteAllByHost(long hostUid) {
        deleteMessagesByHost(hostUid);
        deleteConversationsByHost(hostUid);
    }

    /**
     * 混合insert和delete操作的事务
     */
    public long replaceMessage(ChatMsgTableEntity entity) {
        // 1. 清理可能存在的乐观消息
        deleteMessagesBySequence(
                entity.hostUid,
                entity.targetId,
                entity.conversationType,
                entity.sequenceId
        );

        // 2. 插入（或替换）真实消息
        return insertMessage(entity);
    }

}
