/*
 * Implements the abstract ImDao on a RoomDatabase and maps four SQLite tables, chat_messages,
 * conversations, user_info and message_status, to their entity classes. The constructor builds one
 * insertion adapter per entity, an update adapter for conversations and a reusable delete
 * statement for each bulk delete. Most write methods run one of these inside a transaction of
 * their own. Four write methods instead hand their body to the ImDao superclass inside such a
 * transaction. Read methods bind their arguments into a pooled RoomSQLiteQuery, copy the cursor
 * into new entities, strings or numbers, and close the cursor and release the query in finally.
 * Many queries are scoped by the triple hostUid, targetId and conversationType, and paging
 * compares versionId against a value the caller passes in.
 */
package com.obronix.common.newimcomponent.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Every helper is built once in the constructor and reused on each call. The unchecked suppression
 * covers the raw EntityInsertionAdapter and SharedSQLiteStatement fields, whose insert and handle
 * calls take the entity types without generics.
 */
@SuppressWarnings("unchecked")
public final class ImDao_Impl extends ImDao {
  /**
   * The single database that every adapter and statement is tied to. It runs the read queries and
   * supplies the begin, success and end transaction calls that wrap each write.
   */
  private final RoomDatabase __db;

  /**
   * Insert adapters, one per table. Each pairs an INSERT OR REPLACE text with a bind method for
   * one entity, and insert or insertAndReturnId uses it for a single entity or an iterable.
   */
  private final EntityInsertionAdapter __insertionAdapterOfChatMsgTableEntity;

  private final EntityInsertionAdapter __insertionAdapterOfConversationTableEntity;

  private final EntityInsertionAdapter __insertionAdapterOfUserInfoTableEntity;

  private final EntityInsertionAdapter __insertionAdapterOfMsgStatusTableEntity;

  /**
   * The only update path in this DAO, and it exists for conversations alone. The other tables
   * change through OR REPLACE inserts or deletes.
   */
  private final EntityDeletionOrUpdateAdapter __updateAdapterOfConversationTableEntity;

  /**
   * Delete statements whose compiled form is kept between calls. Each use needs acquire before
   * binding and release afterwards, and every delete method below does the release in its finally
   * block.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteLocalFakeMsg;

  private final SharedSQLiteStatement __preparedStmtOfClearMsgOfConversation;

  private final SharedSQLiteStatement __preparedStmtOfDeleteMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteConversation;

  private final SharedSQLiteStatement __preparedStmtOfClearAllMsg;

  private final SharedSQLiteStatement __preparedStmtOfClearAllConversation;

  private final SharedSQLiteStatement __preparedStmtOfClearAllUserInfo;

  private final SharedSQLiteStatement __preparedStmtOfClearMsgStatus;

  /**
   * Each anonymous subclass supplies only its SQL text and, for the adapters, how to bind an
   * entity. The acquire, execute and release logic comes from Room's base classes, so creating
   * them here runs no SQL.
   */
  public ImDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfChatMsgTableEntity = new EntityInsertionAdapter<ChatMsgTableEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list and the placeholders must stay in the same order as the bind calls
        // below. nullif(?, 0) writes NULL instead of an autoId of 0, so an entity never stored
        // before does not land under key 0, while a nonzero autoId is written as given. OR REPLACE
        // removes any row that clashes on a key or unique constraint and inserts this one, instead
        // of failing the insert.
        return "INSERT OR REPLACE INTO `chat_messages`(`autoId`,`hostUid`,`messageId`,`conversationType`,`targetId`,`createTime`,`sequenceId`,`versionId`,`originDataString`,`isLocal`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ChatMsgTableEntity value) {
        // Index 1 feeds the nullif placeholder. A default autoId of 0 therefore arrives as NULL,
        // and a key read back from an earlier query targets that exact row.
        stmt.bindLong(1, value.autoId);
        stmt.bindLong(2, value.hostUid);
        stmt.bindLong(3, value.messageId);
        stmt.bindLong(4, value.conversationType);
        stmt.bindLong(5, value.targetId);
        stmt.bindLong(6, value.createTime);
        stmt.bindLong(7, value.sequenceId);
        stmt.bindLong(8, value.versionId);
        // String fields need a null check because bindString does not accept null. Primitive
        // fields are always bound with bindLong, and int fields such as conversationType widen to
        // long.
        if (value.originDataString == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.originDataString);
        }
        // Booleans are stored as 1 or 0. The readers below turn any nonzero value back into true,
        // so a 2 written by other code would also read as true.
        stmt.bindLong(10, value.isLocal ? 1L : 0L);
      }
    };
    this.__insertionAdapterOfConversationTableEntity = new EntityInsertionAdapter<ConversationTableEntity>(__db) {
      @Override
      public String createQuery() {
        // Twelve columns in this order, and bind indexes 1 to 12 below follow it exactly. autoId 0
        // gets the same nullif treatment and OR REPLACE behaviour as the chat_messages insert.
        return "INSERT OR REPLACE INTO `conversations`(`autoId`,`hostUid`,`targetId`,`conversationType`,`updateTime`,`unreadCount`,`versionId`,`topSign`,`undisturbedSign`,`originDataString`,`isLastMsgLocal`,`draft`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationTableEntity value) {
        stmt.bindLong(1, value.autoId);
        stmt.bindLong(2, value.hostUid);
        stmt.bindLong(3, value.targetId);
        stmt.bindLong(4, value.conversationType);
        stmt.bindLong(5, value.updateTime);
        stmt.bindLong(6, value.unreadCount);
        stmt.bindLong(7, value.versionId);
        stmt.bindLong(8, value.topSign);
        stmt.bindLong(9, value.undisturbedSign);
        if (value.originDataString == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.originDataString);
        }
        // isLastMsgLocal is stored as 1 or 0. getOriginStringLocalConversation selects on the
        // value 1 exactly.
        stmt.bindLong(11, value.isLastMsgLocal ? 1L : 0L);
        // draft is nullable, so a conversation with no draft stores NULL and reads back as null
        // through getString.
        if (value.draft == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.draft);
        }
      }
    };
    this.__insertionAdapterOfUserInfoTableEntity = new EntityInsertionAdapter<UserInfoTableEntity>(__db) {
      @Override
      public String createQuery() {
        // autoId and uid are bound separately. Inserting the same uid again with autoId 0 replaces
        // the earlier row only if the table has a unique constraint on uid; without one it adds a
        // second row, because autoId 0 alone never matches a stored key.
        return "INSERT OR REPLACE INTO `user_info`(`autoId`,`uid`,`nick`,`portrait`,`originDataString`) VALUES (nullif(?, 0),?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfoTableEntity value) {
        stmt.bindLong(1, value.autoId);
        stmt.bindLong(2, value.uid);
        // All three text columns may be null and each one is bound as NULL when absent.
        if (value.nick == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.nick);
        }
        if (value.portrait == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.portrait);
        }
        if (value.originDataString == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.originDataString);
        }
      }
    };
    this.__insertionAdapterOfMsgStatusTableEntity = new EntityInsertionAdapter<MsgStatusTableEntity>(__db) {
      @Override
      public String createQuery() {
        // Eight columns with no nullable ones, so every field, recallStatus included, is bound
        // with bindLong in column order.
        return "INSERT OR REPLACE INTO `message_status`(`autoId`,`hostUid`,`messageId`,`conversationType`,`targetId`,`createTime`,`recallStatus`,`versionId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, MsgStatusTableEntity value) {
        stmt.bindLong(1, value.autoId);
        stmt.bindLong(2, value.hostUid);
        stmt.bindLong(3, value.messageId);
        stmt.bindLong(4, value.conversationType);
        stmt.bindLong(5, value.targetId);
        stmt.bindLong(6, value.createTime);
        stmt.bindLong(7, value.recallStatus);
        stmt.bindLong(8, value.versionId);
      }
    };
    // Rewrites every column of the row whose autoId equals the entity's autoId. The inserts above
    // never store 0 as a key, so an entity still holding autoId 0 matches no row and changes
    // nothing. OR REPLACE lets the new values overwrite another row they would clash with on a
    // unique constraint, instead of the update failing.
    this.__updateAdapterOfConversationTableEntity = new EntityDeletionOrUpdateAdapter<ConversationTableEntity>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `conversations` SET `autoId` = ?,`hostUid` = ?,`targetId` = ?,`conversationType` = ?,`updateTime` = ?,`unreadCount` = ?,`versionId` = ?,`topSign` = ?,`undisturbedSign` = ?,`originDataString` = ?,`isLastMsgLocal` = ?,`draft` = ? WHERE `autoId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ConversationTableEntity value) {
        // Index 1 sets autoId to its own value, so the key never changes through this update.
        stmt.bindLong(1, value.autoId);
        stmt.bindLong(2, value.hostUid);
        stmt.bindLong(3, value.targetId);
        stmt.bindLong(4, value.conversationType);
        stmt.bindLong(5, value.updateTime);
        stmt.bindLong(6, value.unreadCount);
        stmt.bindLong(7, value.versionId);
        stmt.bindLong(8, value.topSign);
        stmt.bindLong(9, value.undisturbedSign);
        if (value.originDataString == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.originDataString);
        }
        stmt.bindLong(11, value.isLastMsgLocal ? 1L : 0L);
        if (value.draft == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.draft);
        }
        // Index 13 is the WHERE key. It must be the same autoId the row was read with, or the
        // update touches a different row or none.
        stmt.bindLong(13, value.autoId);
      }
    };
    // Deletes only rows whose messageId is 0, on top of the conversation key and sequenceId. A row
    // with the same sequenceId that already carries a nonzero messageId is kept.
    this.__preparedStmtOfDeleteLocalFakeMsg = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        String _query = "DELETE FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND sequenceId = ? AND messageId = 0";
        return _query;
      }
    };
    this.__preparedStmtOfClearMsgOfConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every message of one conversation for one host. The conversations row itself
        // stays, because deleteConversation is a separate statement.
        String _query = "DELETE FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on messageId and sequenceId only, with no host or conversation filter. A pair
        // that occurs under several hosts is therefore removed for all of them.
        String _query = "DELETE FROM chat_messages WHERE messageId = ? AND sequenceId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes the conversation row only. Messages of that conversation stay in chat_messages
        // unless clearMsgOfConversation also runs.
        String _query = "DELETE FROM conversations WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllMsg = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Per-host wipe of chat_messages. Rows stored under other hostUid values are kept.
        String _query = "DELETE FROM chat_messages WHERE hostUid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllConversation = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Per-host wipe of conversations, matching the scope of the chat_messages wipe above.
        String _query = "DELETE FROM conversations WHERE hostUid = ?";
        return _query;
      }
    };
    this.__preparedStmtOfClearAllUserInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause. Every user_info row is deleted, and the table has no hostUid column to
        // scope it by.
        String _query = "DELETE FROM user_info";
        return _query;
      }
    };
    this.__preparedStmtOfClearMsgStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The trailing space has no effect. This one-parameter statement removes every status row
        // of the host.
        String _query = "DELETE FROM message_status WHERE hostUid = ? ";
        return _query;
      }
    };
  }

  @Override
  public long insertChatMsg(ChatMsgTableEntity entity) {
    // This shape repeats in every write method. setTransactionSuccessful is reached only if the
    // statement did not throw, and endTransaction in finally then commits, or rolls back when an
    // exception skipped the success call. The return value is the row id that insertAndReturnId
    // reports for the insert.
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfChatMsgTableEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertChatMsgs(List<ChatMsgTableEntity> messages) {
    __db.beginTransaction();
    try {
      // The whole list is written inside one transaction. If any row throws, none of the list is
      // kept, and an empty list commits nothing.
      __insertionAdapterOfChatMsgTableEntity.insert(messages);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertConversations(List<ConversationTableEntity> conversations) {
    __db.beginTransaction();
    try {
      // Same all-or-nothing batch as insertChatMsgs. Conversations that clash on a key replace the
      // stored rows one by one within the transaction.
      __insertionAdapterOfConversationTableEntity.insert(conversations);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertConversation(ConversationTableEntity conversation) {
    __db.beginTransaction();
    try {
      // Returns the row id of the written conversation. With OR REPLACE this can be the id of a
      // row that took the place of a clashing one.
      long _result = __insertionAdapterOfConversationTableEntity.insertAndReturnId(conversation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertUserInfo(UserInfoTableEntity user) {
    __db.beginTransaction();
    try {
      // Returns the row id the user_info insert produced. A caller can keep it as autoId so later
      // writes target the same row.
      long _result = __insertionAdapterOfUserInfoTableEntity.insertAndReturnId(user);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertUserInfos(List<UserInfoTableEntity> users) {
    __db.beginTransaction();
    try {
      // Batch form of insertUserInfo under one transaction, so a failure part way leaves no users
      // from the list.
      __insertionAdapterOfUserInfoTableEntity.insert(users);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRecallChatMsgs(List<MsgStatusTableEntity> list) {
    __db.beginTransaction();
    try {
      // The rows go into message_status, not chat_messages, through the MsgStatusTableEntity
      // adapter with OR REPLACE.
      __insertionAdapterOfMsgStatusTableEntity.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateConversation(ConversationTableEntity conversation) {
    __db.beginTransaction();
    try {
      // handle returns how many rows it changed, and that count is dropped. A conversation whose
      // autoId matches no row leaves the table unchanged and raises no error.
      __updateAdapterOfConversationTableEntity.handle(conversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateConversations(List<ConversationTableEntity> conversation) {
    __db.beginTransaction();
    try {
      // handleMultiple runs the update once per element inside this transaction. An exception on
      // one element rolls back the updates already made to earlier ones.
      __updateAdapterOfConversationTableEntity.handleMultiple(conversation);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long updateLocalFakeMsg(ChatMsgTableEntity message) {
    __db.beginTransaction();
    try {
      // The body lives in the ImDao superclass. Opening the transaction here means everything it
      // runs on this database commits or rolls back together, because Android joins inner
      // beginTransaction calls into this outer one and any inner failure fails the whole.
      long _result = super.updateLocalFakeMsg(message);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long updateLocalFakeConversation(ConversationTableEntity conversation) {
    __db.beginTransaction();
    try {
      // Same wrapping as updateLocalFakeMsg. The superclass result is returned only after the
      // transaction has been marked successful.
      long _result = super.updateLocalFakeConversation(conversation);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearConversation(long hostUid, long targetId, int type) {
    __db.beginTransaction();
    try {
      // The superclass body runs inside one transaction, so the statements it issues for this
      // conversation take effect together or not at all.
      super.clearConversation(hostUid, targetId, type);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void clearAll(long hostUid) {
    __db.beginTransaction();
    try {
      // The per-host clearing done by the superclass commits as one unit, so an exception part way
      // leaves every table as it was before the call.
      super.clearAll(hostUid);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteLocalFakeMsg(long hostUid, long targetId, int type, long sequenceId) {
    // The statement is acquired before the transaction and released only after endTransaction in
    // finally. Binding sits inside try, so a bind failure still rolls back and releases the
    // statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteLocalFakeMsg.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Bind order follows the WHERE clause: hostUid, targetId, the conversation type widened from
      // int to long, then sequenceId. messageId is fixed at 0 in the SQL and is not bound.
      _stmt.bindLong(_argIndex, hostUid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, targetId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, type);
      _argIndex = 4;
      _stmt.bindLong(_argIndex, sequenceId);
      // The count of deleted rows is ignored, so deleting a row that does not exist completes
      // normally.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteLocalFakeMsg.release(_stmt);
    }
  }

  @Override
  public void clearMsgOfConversation(long hostUid, long targetId, int type) {
    // Same acquire, bind, execute and release sequence as the delete above, with three parameters
    // in the order of its WHERE clause.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearMsgOfConversation.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, hostUid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, targetId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, type);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearMsgOfConversation.release(_stmt);
    }
  }

  @Override
  public void deleteMessage(long messageId, long sequenceId) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessage.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // messageId binds first and sequenceId second, which matches both the method signature and
      // the SQL.
      _stmt.bindLong(_argIndex, messageId);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, sequenceId);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteMessage.release(_stmt);
    }
  }

  @Override
  public void deleteConversation(long hostUid, long targetId, int type) {
    // Removes the conversation row for the host, target and type. Its messages are not touched
    // here.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConversation.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, hostUid);
      _argIndex = 2;
      _stmt.bindLong(_argIndex, targetId);
      _argIndex = 3;
      _stmt.bindLong(_argIndex, type);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteConversation.release(_stmt);
    }
  }

  @Override
  public void clearAllMsg(long hostUid) {
    // One parameter. Every chat_messages row of this host is removed in one statement under the
    // transaction.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllMsg.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, hostUid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllMsg.release(_stmt);
    }
  }

  @Override
  public void clearAllConversation(long hostUid) {
    // Per-host counterpart for conversations, with the same single hostUid binding.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllConversation.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      _stmt.bindLong(_argIndex, hostUid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllConversation.release(_stmt);
    }
  }

  @Override
  public void clearAllUserInfo() {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearAllUserInfo.acquire();
    __db.beginTransaction();
    try {
      // No binding is needed because the SQL has no placeholders. The statement empties user_info
      // for every host.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearAllUserInfo.release(_stmt);
    }
  }

  @Override
  public void clearMsgStatus(long hostUid) {
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearMsgStatus.acquire();
    __db.beginTransaction();
    try {
      int _argIndex = 1;
      // Removes all message_status rows of the host in one statement.
      _stmt.bindLong(_argIndex, hostUid);
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearMsgStatus.release(_stmt);
    }
  }

  @Override
  public ChatMsgTableEntity getChatMessage(long hostUid, long targetId, int type, long messageId,
      long sequenceId) {
    final String _sql = "SELECT * FROM chat_messages WHERE messageId = ? AND sequenceId = ? AND hostUid = ? AND targetId = ? AND conversationType = ?";
    // The second argument to acquire sizes the pooled query's bind slots, so it must equal the
    // number of placeholders in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // Binding follows the SQL, which puts messageId and sequenceId first, not the order of the
    // method's parameters.
    _statement.bindLong(_argIndex, messageId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sequenceId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 4;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, type);
    // The read runs outside any transaction opened here. The cursor and the pooled query are both
    // handed back in finally, even when mapping throws.
    final Cursor _cursor = __db.query(_statement);
    try {
      // Column indexes are looked up by name once, before any row is read. getColumnIndexOrThrow
      // throws if the table lacks a column, rather than reading a wrong one.
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequenceId");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLocal = _cursor.getColumnIndexOrThrow("isLocal");
      final ChatMsgTableEntity _result;
      // Only the first matching row is used. null means no row with this messageId and sequenceId
      // exists in that conversation for that host.
      if(_cursor.moveToFirst()) {
        _result = new ChatMsgTableEntity();
        _result.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _result.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _result.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _result.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _result.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _result.sequenceId = _cursor.getLong(_cursorIndexOfSequenceId);
        _result.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        // getString returns null for a NULL column, which is how a null originDataString written
        // by the adapter comes back.
        _result.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        // Stored 1 or 0 turns back into a boolean, with any nonzero value reading as true.
        _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        _result.isLocal = _tmp != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getChatMessageOrginData(long hostUid, long targetId, int type,
      long versionId, int count) {
    // Pages backwards. Only rows whose versionId is strictly below the argument are read, newest
    // createTime first, and at most count of them. For example, versionId 500 with count 20 gives
    // up to 20 strings from rows with versionId 499 or lower. A count of 0 gives an empty list,
    // and a negative count removes the limit in SQLite.
    final String _sql = "SELECT originDataString FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId < ? ORDER BY createTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    _argIndex = 4;
    _statement.bindLong(_argIndex, versionId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = __db.query(_statement);
    try {
      // The list is sized from getCount. An empty cursor gives an empty list, never null.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the single selected column, and a NULL value becomes a null entry in the
        // list.
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatMsgTableEntity> getChatMessages(long hostUid, long targetId, int type,
      long versionId, int count) {
    // Same filter, order and limit as getChatMessageOrginData, but every column is mapped into a
    // full ChatMsgTableEntity.
    final String _sql = "SELECT * FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId < ? ORDER BY createTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    _argIndex = 4;
    _statement.bindLong(_argIndex, versionId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequenceId");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLocal = _cursor.getColumnIndexOrThrow("isLocal");
      final List<ChatMsgTableEntity> _result = new ArrayList<ChatMsgTableEntity>(_cursor.getCount());
      // One new entity per row, appended in cursor order, so the list keeps the newest-first
      // ordering of the SQL.
      while(_cursor.moveToNext()) {
        final ChatMsgTableEntity _item;
        _item = new ChatMsgTableEntity();
        _item.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _item.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.sequenceId = _cursor.getLong(_cursorIndexOfSequenceId);
        _item.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _item.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        _item.isLocal = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatMsgTableEntity> getMaxChatMessages(long versionId) {
    // Not scoped by host or conversation. It returns every row with exactly this versionId,
    // highest sequenceId first, with no limit.
    final String _sql = "SELECT * FROM chat_messages WHERE  versionId = ? ORDER BY sequenceId DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, versionId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequenceId");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLocal = _cursor.getColumnIndexOrThrow("isLocal");
      final List<ChatMsgTableEntity> _result = new ArrayList<ChatMsgTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMsgTableEntity _item;
        _item = new ChatMsgTableEntity();
        _item.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _item.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.sequenceId = _cursor.getLong(_cursorIndexOfSequenceId);
        _item.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _item.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        _item.isLocal = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> getChatMessageIds(long hostUid, long targetId, int type, long versionId,
      int count) {
    // Same filter, order and limit as getChatMessageOrginData, returning messageId instead of the
    // stored string.
    final String _sql = "SELECT messageId FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId < ? ORDER BY createTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    _argIndex = 4;
    _statement.bindLong(_argIndex, versionId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        // The isNull check keeps a NULL messageId as a null Long. getLong alone would turn it into
        // 0.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getLeftMsgOfTheSameVersionId(long hostUid, long targetId, int type,
      long versionId, long createTime) {
    // Reads rows of the same conversation with exactly this versionId and a createTime strictly
    // earlier, newest first, with no limit. For example, versionId 7 and createTime 1000 return
    // rows with versionId 7 and createTime 999 or less, so the row at 1000 is left out.
    final String _sql = "SELECT originDataString FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId = ? AND createTime <? ORDER BY createTime DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    _argIndex = 4;
    _statement.bindLong(_argIndex, versionId);
    _argIndex = 5;
    _statement.bindLong(_argIndex, createTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ChatMsgTableEntity> getNewChatMsgs(long hostUid, long targetId, int type,
      long versionId) {
    // The bound is inclusive, so rows whose versionId equals the argument are returned too. Order
    // is ascending createTime, oldest first, with no limit, unlike the backward paging queries
    // above.
    final String _sql = "SELECT * FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId >= ? ORDER BY createTime ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    _argIndex = 4;
    _statement.bindLong(_argIndex, versionId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfSequenceId = _cursor.getColumnIndexOrThrow("sequenceId");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLocal = _cursor.getColumnIndexOrThrow("isLocal");
      // An empty result gives an empty list. The caller gets every row at or above the version in
      // one list.
      final List<ChatMsgTableEntity> _result = new ArrayList<ChatMsgTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ChatMsgTableEntity _item;
        _item = new ChatMsgTableEntity();
        _item.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _item.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.sequenceId = _cursor.getLong(_cursorIndexOfSequenceId);
        _item.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _item.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLocal);
        _item.isLocal = _tmp != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getFetchMsgMaxVersionId(long hostUid, long targetId, int type) {
    // MAX always yields exactly one row, so the else branch is not reached. For a conversation
    // with no messages MAX is NULL, and getLong reads it as 0.
    final String _sql = "SELECT MAX(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getFetchMsgMaxSequenceId(long hostUid, long targetId, int type) {
    // Same shape as getFetchMsgMaxVersionId but over sequenceId. An empty conversation again reads
    // as 0 through NULL.
    final String _sql = "SELECT MAX(sequenceId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getFetchNewMsgVersion(long hostUid, long targetId, int type) {
    // isLocal = 0 leaves out rows flagged local. A conversation that holds only local rows
    // therefore reports 0, the same as an empty one.
    final String _sql = "SELECT MAX(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND isLocal = 0 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getFetchHistoryMsgVersion(long hostUid, long targetId, int type) {
    // The smallest versionId among non-local rows. 0 comes back both when there are none and when
    // the smallest stored value really is 0.
    final String _sql = "SELECT MIN(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND isLocal = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getLocalMsgCount(long hostUid, long targetId, int type) {
    // Counts every row of the conversation, local ones included, despite the isLocal filter used
    // by the two version queries above.
    final String _sql = "SELECT COUNT(*) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getFetchNewConversationVersion(long hostUid, int topSign) {
    // Scoped by host and an exact topSign value, so each topSign value keeps its own highest
    // version. 0 when nothing matches.
    final String _sql = "SELECT MAX(versionId) FROM conversations WHERE hostUid = ? AND topSign = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, topSign);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getFetchHistoryConversationVersion(long hostUid) {
    // MIN over all conversations of the host, whatever their topSign. 0 when the host has none.
    final String _sql = "SELECT MIN(versionId) FROM conversations WHERE hostUid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getOriginStringLocalConversation() {
    // Has no host filter and no placeholders, so acquire is told 0 arguments. Strings come from
    // every host's conversations whose isLastMsgLocal is 1.
    final String _sql = "SELECT originDataString FROM conversations WHERE isLastMsgLocal = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ConversationTableEntity> getConversationList(long hostUid, long versionId, int count,
      int topSign) {
    // Pages conversations backwards. It reads rows of one host and one topSign value whose
    // versionId is strictly below the argument, latest updateTime first, at most count of them.
    // Bind order in the code follows the SQL: hostUid, versionId, topSign, count. For example,
    // versionId 300, topSign 1 and count 50 give up to 50 rows with topSign 1 and versionId 299 or
    // lower.
    final String _sql = "SELECT * FROM conversations WHERE hostUid = ? AND versionId < ? AND topSign = ? ORDER BY updateTime DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, versionId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, topSign);
    _argIndex = 4;
    _statement.bindLong(_argIndex, count);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfTopSign = _cursor.getColumnIndexOrThrow("topSign");
      final int _cursorIndexOfUndisturbedSign = _cursor.getColumnIndexOrThrow("undisturbedSign");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLastMsgLocal = _cursor.getColumnIndexOrThrow("isLastMsgLocal");
      final int _cursorIndexOfDraft = _cursor.getColumnIndexOrThrow("draft");
      final List<ConversationTableEntity> _result = new ArrayList<ConversationTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConversationTableEntity _item;
        _item = new ConversationTableEntity();
        _item.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _item.topSign = _cursor.getInt(_cursorIndexOfTopSign);
        _item.undisturbedSign = _cursor.getInt(_cursorIndexOfUndisturbedSign);
        _item.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLastMsgLocal);
        // isLastMsgLocal turns from 1 or 0 back into a boolean, with any nonzero value reading as
        // true.
        _item.isLastMsgLocal = _tmp != 0;
        // draft may be NULL in the table and then reads as null here.
        _item.draft = _cursor.getString(_cursorIndexOfDraft);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getLeftConversationOfTheSameVersionId(long hostUid, long versionId,
      long updateTime) {
    // Reads conversations of the host with exactly this versionId and an updateTime strictly
    // earlier than the argument, latest first, with no limit. A conversation at exactly that
    // updateTime is not included.
    final String _sql = "SELECT originDataString FROM conversations WHERE hostUid = ? AND versionId = ? AND updateTime <? ORDER BY updateTime DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, versionId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, updateTime);
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getUnReadCount(long hostUid, long targetId, int type) {
    // Returns 0 when no conversation row exists, when the stored count is 0 and when it is NULL,
    // so callers cannot tell these apart. If several rows match, the first one's count is used.
    final String _sql = "SELECT unreadCount FROM conversations WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ConversationTableEntity getConversation(long hostUid, long targetId, int type) {
    // Maps the first matching row into a full entity. null means the host has no conversation with
    // this target and type.
    final String _sql = "SELECT * FROM conversations WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfTopSign = _cursor.getColumnIndexOrThrow("topSign");
      final int _cursorIndexOfUndisturbedSign = _cursor.getColumnIndexOrThrow("undisturbedSign");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLastMsgLocal = _cursor.getColumnIndexOrThrow("isLastMsgLocal");
      final int _cursorIndexOfDraft = _cursor.getColumnIndexOrThrow("draft");
      final ConversationTableEntity _result;
      // Same column mapping as getConversationList, applied to a single row instead of a list.
      if(_cursor.moveToFirst()) {
        _result = new ConversationTableEntity();
        _result.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _result.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _result.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _result.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _result.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _result.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _result.topSign = _cursor.getInt(_cursorIndexOfTopSign);
        _result.undisturbedSign = _cursor.getInt(_cursorIndexOfUndisturbedSign);
        _result.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLastMsgLocal);
        _result.isLastMsgLocal = _tmp != 0;
        _result.draft = _cursor.getString(_cursorIndexOfDraft);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<ConversationTableEntity> getConversations(long hostUid) {
    // Every conversation of the host, in whatever order SQLite returns them, since there is no
    // ORDER BY.
    final String _sql = "SELECT * FROM conversations WHERE hostUid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
      final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final int _cursorIndexOfTopSign = _cursor.getColumnIndexOrThrow("topSign");
      final int _cursorIndexOfUndisturbedSign = _cursor.getColumnIndexOrThrow("undisturbedSign");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final int _cursorIndexOfIsLastMsgLocal = _cursor.getColumnIndexOrThrow("isLastMsgLocal");
      final int _cursorIndexOfDraft = _cursor.getColumnIndexOrThrow("draft");
      final List<ConversationTableEntity> _result = new ArrayList<ConversationTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ConversationTableEntity _item;
        _item = new ConversationTableEntity();
        _item.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        _item.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _item.topSign = _cursor.getInt(_cursorIndexOfTopSign);
        _item.undisturbedSign = _cursor.getInt(_cursorIndexOfUndisturbedSign);
        _item.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLastMsgLocal);
        _item.isLastMsgLocal = _tmp != 0;
        _item.draft = _cursor.getString(_cursorIndexOfDraft);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getMaxCreateTime(long hostUid, long targetId, int type) {
    // Latest createTime in the conversation, local rows included. An empty conversation reads as 0
    // through the NULL that MAX returns.
    final String _sql = "SELECT MAX(createTime) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getMaxVersionId(long hostUid, long targetId, int type) {
    // Runs the same SQL as getFetchMsgMaxVersionId and so always returns the same value, 0 for an
    // empty conversation.
    final String _sql = "SELECT MAX(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getConversationCount(long hostUid) {
    // COUNT always returns one row, so an empty table gives 0 through the first branch, not the
    // else.
    final String _sql = "SELECT COUNT(*) FROM conversations WHERE hostUid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public UserInfoTableEntity getUserInfo(long uid) {
    // Matches uid only and uses the first row. null means no stored user has this uid.
    final String _sql = "SELECT * FROM user_info WHERE uid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, uid);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
      final int _cursorIndexOfPortrait = _cursor.getColumnIndexOrThrow("portrait");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      final UserInfoTableEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new UserInfoTableEntity();
        _result.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _result.uid = _cursor.getLong(_cursorIndexOfUid);
        _result.nick = _cursor.getString(_cursorIndexOfNick);
        _result.portrait = _cursor.getString(_cursorIndexOfPortrait);
        _result.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<UserInfoTableEntity> getUserInfos(List<Long> uids) {
    // The IN list gets one placeholder per element, so the SQL text depends on the list size. For
    // example, three uids give IN(?,?,?) and bind indexes 1 to 3. A list of size 0 gives IN(),
    // which SQLite accepts and which matches no rows.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM user_info WHERE uid IN(");
    // A null list throws here, before any query is acquired. The list length is bounded by
    // SQLite's limit on bound parameters per statement.
    final int _inputSize = uids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The 0 is the number of fixed placeholders outside the list, and there are none here.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : uids) {
      // A null element is bound as NULL, which never equals any uid in an IN test. Duplicate uids
      // do not duplicate rows, because each stored row is returned at most once.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfUid = _cursor.getColumnIndexOrThrow("uid");
      final int _cursorIndexOfNick = _cursor.getColumnIndexOrThrow("nick");
      final int _cursorIndexOfPortrait = _cursor.getColumnIndexOrThrow("portrait");
      final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
      // Rows come back in no set order and may be fewer than the uids asked for. The result is
      // never null.
      final List<UserInfoTableEntity> _result = new ArrayList<UserInfoTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final UserInfoTableEntity _item_1;
        _item_1 = new UserInfoTableEntity();
        _item_1.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item_1.uid = _cursor.getLong(_cursorIndexOfUid);
        _item_1.nick = _cursor.getString(_cursorIndexOfNick);
        _item_1.portrait = _cursor.getString(_cursorIndexOfPortrait);
        _item_1.originDataString = _cursor.getString(_cursorIndexOfOriginDataString);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<String> getConversationsWithTargetIds(List<Long> targetIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Matches targetId alone, so conversations of every host and type with these targets are
    // returned, latest updateTime first.
    _stringBuilder.append("SELECT originDataString FROM conversations WHERE targetId IN(");
    final int _inputSize = targetIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") ORDER BY updateTime DESC");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Each element fills the next index in list order, and null elements bind NULL and match
    // nothing.
    for (Long _item : targetIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item_1;
        _item_1 = _cursor.getString(0);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long getRecallMsgMaxVersionId(long hostUid, long targetId, int type) {
    // Highest versionId in message_status for one conversation of one host. 0 when no status rows
    // exist, through the NULL that MAX returns.
    final String _sql = "SELECT MAX(versionId) FROM message_status WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, hostUid);
    _argIndex = 2;
    _statement.bindLong(_argIndex, targetId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    final Cursor _cursor = __db.query(_statement);
    try {
      final long _result;
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<MsgStatusTableEntity> getMsgStatusList(List<Long> messageIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Matches messageId alone, across hosts and conversations, newest createTime first. The
    // missing space before ORDER BY still parses as valid SQL.
    _stringBuilder.append("SELECT * FROM message_status WHERE messageId IN(");
    final int _inputSize = messageIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")ORDER BY createTime DESC");
    final String _sql = _stringBuilder.toString();
    // As in the other IN queries, the placeholder count equals the list size, and an empty list
    // yields no rows.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : messageIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfRecallStatus = _cursor.getColumnIndexOrThrow("recallStatus");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final List<MsgStatusTableEntity> _result = new ArrayList<MsgStatusTableEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final MsgStatusTableEntity _item_1;
        _item_1 = new MsgStatusTableEntity();
        _item_1.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _item_1.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _item_1.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _item_1.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _item_1.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item_1.recallStatus = _cursor.getInt(_cursorIndexOfRecallStatus);
        _item_1.versionId = _cursor.getLong(_cursorIndexOfVersionId);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public MsgStatusTableEntity getMsgStatus(long messageId) {
    // Looks up by messageId only and maps the first matching row. null when that message has no
    // status row.
    final String _sql = "SELECT * FROM message_status WHERE messageId =?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, messageId);
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
      final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
      final int _cursorIndexOfMessageId = _cursor.getColumnIndexOrThrow("messageId");
      final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
      final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
      final int _cursorIndexOfCreateTime = _cursor.getColumnIndexOrThrow("createTime");
      final int _cursorIndexOfRecallStatus = _cursor.getColumnIndexOrThrow("recallStatus");
      final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
      final MsgStatusTableEntity _result;
      if(_cursor.moveToFirst()) {
        _result = new MsgStatusTableEntity();
        _result.autoId = _cursor.getLong(_cursorIndexOfAutoId);
        _result.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
        _result.messageId = _cursor.getLong(_cursorIndexOfMessageId);
        _result.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
        _result.targetId = _cursor.getLong(_cursorIndexOfTargetId);
        _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
        // recallStatus reads back as the int written by the message_status insert adapter.
        _result.recallStatus = _cursor.getInt(_cursorIndexOfRecallStatus);
        _result.versionId = _cursor.getLong(_cursorIndexOfVersionId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
