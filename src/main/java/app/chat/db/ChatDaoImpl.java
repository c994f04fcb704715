/*
 * Room-backed implementation of ChatDao over the chat_messages and conversations tables. The
 * constructor builds the insert, update and delete statements once. Each read acquires a pooled
 * RoomSQLiteQuery, binds arguments by position, maps the cursor and releases both in finally.
 * Every write opens its own transaction, and the composite overrides wrap the base-class sequences
 * in an outer transaction. Because nested transactions all commit or roll back together, a failure
 * in any step undoes the whole group. Reads run without an explicit transaction and map an empty
 * result to 0, null or an empty list.
 */
package app.chat.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ChatDaoImpl extends ChatDao {
    // Database behind every adapter and statement; its transactions nest, so the per-method
    // transactions opened inside replaceMessage, deleteConversationAndMessages and deleteAllByHost
    // join the caller's outer one.
    public final RoomDatabase __db;

    // Message insert adapter; with INSERT OR REPLACE, a row that breaks a uniqueness constraint is
    // deleted and replaced rather than making the insert fail.
    public final EntityInsertionAdapter<ChatMsgTableEntity> __insertionAdapterOfChatMsgTableEntity;

    public final EntityInsertionAdapter<ConversationTableEntity> __insertionAdapterOfConversationTableEntity;

    // Conversation update adapter that finds its target row by autoId.
    public final EntityDeletionOrUpdateAdapter<ConversationTableEntity> __updateAdapterOfConversationTableEntity;

    // Shared compiled delete statements: each method calls acquire before its work and release in
    // finally, so one statement can be reused across calls.
    public final SharedSQLiteStatement __preparedStmtOfDeleteMessagesBySequence;

    public final SharedSQLiteStatement __preparedStmtOfDeleteMessagesByConversation;

    public final SharedSQLiteStatement __preparedStmtOfDeleteConversation;

    public final SharedSQLiteStatement __preparedStmtOfDeleteMessagesByHost;

    public final SharedSQLiteStatement __preparedStmtOfDeleteConversationsByHost;

    public ChatDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfChatMsgTableEntity = new EntityInsertionAdapter<ChatMsgTableEntity>(__db) {
            @Override
            public String createQuery() {
                // The nullif wrapper writes an autoId of 0 as NULL, so SQLite assigns a fresh row
                // id when autoId is the integer primary key. A nonzero autoId is written as given
                // and, through OR REPLACE, overwrites the row holding that id.
                return "INSERT OR REPLACE INTO `chat_messages`(`autoId`,`hostUid`,`messageId`,`conversationType`,`targetId`,`createTime`,`sequenceId`,`versionId`,`originDataString`,`isLocal`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ChatMsgTableEntity value) {
                // Bind positions must follow the column list in the query exactly, from 1 for
                // autoId through 10 for isLocal; a mismatch would store values in the wrong
                // columns.
                stmt.bindLong(1, value.autoId);
                stmt.bindLong(2, value.hostUid);
                stmt.bindLong(3, value.messageId);
                stmt.bindLong(4, value.conversationType);
                stmt.bindLong(5, value.targetId);
                stmt.bindLong(6, value.createTime);
                stmt.bindLong(7, value.sequenceId);
                stmt.bindLong(8, value.versionId);
                // A missing origin string is stored as SQL NULL, because bindString does not take
                // null.
                if (value.originDataString == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.originDataString);
                }
                // The boolean is stored as the integer 1 or 0; getMessagesBefore turns any nonzero
                // value back into true.
                final int _tmp = value.isLocal ? 1 : 0;
                stmt.bindLong(10, _tmp);
            }
        };
        this.__insertionAdapterOfConversationTableEntity = new EntityInsertionAdapter<ConversationTableEntity>(__db) {
            @Override
            public String createQuery() {
                // Same nullif rule as messages: autoId 0 means let the table pick the id, and any
                // other value replaces that row.
                return "INSERT OR REPLACE INTO `conversations`(`autoId`,`hostUid`,`targetId`,`conversationType`,`updateTime`,`unreadCount`,`versionId`,`originDataString`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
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
                if (value.originDataString == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.originDataString);
                }
            }
        };
        this.__updateAdapterOfConversationTableEntity = new EntityDeletionOrUpdateAdapter<ConversationTableEntity>(__db) {
            @Override
            public String createQuery() {
                // UPDATE OR REPLACE matches on the autoId bound at position 9. If the new values
                // collide with another row's unique constraint, that other row is removed rather
                // than the update failing.
                return "UPDATE OR REPLACE `conversations` SET `autoId` = ?,`hostUid` = ?,`targetId` = ?,`conversationType` = ?,`updateTime` = ?,`unreadCount` = ?,`versionId` = ?,`originDataString` = ? WHERE `autoId` = ?";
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
                if (value.originDataString == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.originDataString);
                }
                // The WHERE key repeats the autoId from position 1, so the id itself never
                // changes. An entity whose autoId matches no row, such as 0, updates nothing.
                stmt.bindLong(9, value.autoId);
            }
        };
        this.__preparedStmtOfDeleteMessagesBySequence = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The messageId = 0 condition limits the delete to rows with no messageId yet;
                // rows already stored with a real messageId under the same sequenceId stay.
                final String _query = "DELETE FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND sequenceId = ? AND messageId = 0";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteMessagesByConversation = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every message of one conversation, whatever its isLocal or version
                // values.
                final String _query = "DELETE FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteConversation = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes the conversation row only; its messages remain unless
                // deleteMessagesByConversation also runs.
                final String _query = "DELETE FROM conversations WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteMessagesByHost = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Wipes every message of the host across all conversations.
                final String _query = "DELETE FROM chat_messages WHERE hostUid = ?";
                return _query;
            }
        };
        this.__preparedStmtOfDeleteConversationsByHost = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Wipes every conversation row of the host.
                final String _query = "DELETE FROM conversations WHERE hostUid = ?";
                return _query;
            }
        };
    }

    @Override
    public long insertMessage(final ChatMsgTableEntity entity) {
        // endTransaction in finally commits only if setTransactionSuccessful was reached; an
        // exception from the insert skips that call and rolls the write back.
        __db.beginTransaction();
        try {
            // Returns the row id of the inserted row, or of the new row when OR REPLACE replaced
            // an existing one.
            long _result = __insertionAdapterOfChatMsgTableEntity.insertAndReturnId(entity);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertConversations(final List<ConversationTableEntity> entities) {
        __db.beginTransaction();
        try {
            // The whole list is written in one transaction, so an exception on any entity leaves
            // none of them stored; an empty list commits nothing.
            __insertionAdapterOfConversationTableEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteConversation(final long hostUid, final long targetId,
                                   final int conversationType) {
        // The statement is acquired before the transaction opens and released after it closes in
        // finally, so it goes back to the pool on success and on exception alike.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConversation.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, hostUid);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, targetId);
            _argIndex = 3;
            _stmt.bindLong(_argIndex, conversationType);
            // Affecting zero rows is not an error; a missing conversation simply leaves the table
            // unchanged.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteConversation.release(_stmt);
        }
    }

    @Override
    public long getMaxConversationVersion(final long hostUid) {
        // An aggregate always yields one row; with no matching conversations its value is NULL
        // rather than the row being absent.
        final String _sql = "SELECT MAX(versionId) FROM conversations WHERE hostUid = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, hostUid);
        final Cursor _cursor = __db.query(_statement);
        try {
            final long _result;
            // For this aggregate query moveToFirst succeeds even on an empty table, so the 0
            // fallback covers only a cursor that has no rows at all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<String> getRecentConversationOrigins(final long hostUid, final long versionId,
                                                     final int limit) {
        // Filters strictly below the given versionId but sorts by updateTime, newest first. The
        // rows returned are therefore the most recently updated among the older versions, not the
        // highest versions.
        final String _sql = "SELECT originDataString FROM conversations WHERE hostUid = ? AND versionId < ? ORDER BY updateTime DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, hostUid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, versionId);
        _argIndex = 3;
        // In SQLite a negative LIMIT removes the bound and a LIMIT of 0 returns no rows.
        _statement.bindLong(_argIndex, limit);
        final Cursor _cursor = __db.query(_statement);
        try {
            // The list is presized to the cursor's row count; a NULL originDataString becomes a
            // null element instead of being skipped.
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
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
    public long getMinMessageVersion(final long hostUid, final long targetId,
                                     final int conversationType) {
        // MIN skips local rows (isLocal = 0), so a conversation holding only local messages yields
        // the NULL aggregate case.
        final String _sql = "SELECT MIN(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND isLocal = 0";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, hostUid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, targetId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, conversationType);
        final Cursor _cursor = __db.query(_statement);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long getMaxRemoteMessageVersion(final long hostUid, final long targetId,
                                           final int conversationType) {
        // Only non-local rows count. For example, remote versions 5 and 7 plus a local row at 9
        // give 7 here and 9 from getMaxMessageVersion.
        final String _sql = "SELECT MAX(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND isLocal = 0 ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, hostUid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, targetId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, conversationType);
        final Cursor _cursor = __db.query(_statement);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public long getMaxMessageVersion(final long hostUid, final long targetId,
                                     final int conversationType) {
        // Unlike the remote query, local rows count too, so a local message with a higher
        // versionId raises this result.
        final String _sql = "SELECT MAX(versionId) FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, hostUid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, targetId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, conversationType);
        final Cursor _cursor = __db.query(_statement);
        try {
            final long _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int getUnreadCount(final long hostUid, final long targetId, final int conversationType) {
        // A conversation with no row yields 0 from the fallback; if several rows matched, only the
        // first one read counts.
        final String _sql = "SELECT unreadCount FROM conversations WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, hostUid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, targetId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, conversationType);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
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
    public void insertMessages(final List<ChatMsgTableEntity> entities) {
        __db.beginTransaction();
        try {
            // Same all-or-nothing batch behaviour as insertConversations.
            __insertionAdapterOfChatMsgTableEntity.insert(entities);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public long replaceMessage(final ChatMsgTableEntity entity) {
        // Makes the base sequence atomic: deleteMessagesBySequence and insertMessage each open a
        // nested transaction inside this one. The matched row with messageId 0 is therefore never
        // removed unless the new row is stored as well.
        __db.beginTransaction();
        try {
            // Calls this class's overrides of the delete and the insert, in that order, and
            // returns the row id from insertMessage.
            long _result = super.replaceMessage(entity);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void updateConversation(final ConversationTableEntity entity) {
        __db.beginTransaction();
        try {
            // handle returns the affected row count, which is dropped here, so a missing row is
            // silently ignored.
            __updateAdapterOfConversationTableEntity.handle(entity);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteMessagesByConversation(final long hostUid, final long targetId,
                                             final int conversationType) {
        // Acquire, transaction and release follow the same pattern as deleteConversation.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesByConversation.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, hostUid);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, targetId);
            _argIndex = 3;
            _stmt.bindLong(_argIndex, conversationType);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteMessagesByConversation.release(_stmt);
        }
    }

    @Override
    public ConversationTableEntity getConversation(final long hostUid, final long targetId,
                                                   final int conversationType) {
        // Columns are looked up by name, so the column order from SELECT * does not matter;
        // getColumnIndexOrThrow throws if a column is missing.
        final String _sql = "SELECT * FROM conversations WHERE hostUid = ? AND targetId = ? AND conversationType = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, hostUid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, targetId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, conversationType);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfAutoId = _cursor.getColumnIndexOrThrow("autoId");
            final int _cursorIndexOfHostUid = _cursor.getColumnIndexOrThrow("hostUid");
            final int _cursorIndexOfTargetId = _cursor.getColumnIndexOrThrow("targetId");
            final int _cursorIndexOfConversationType = _cursor.getColumnIndexOrThrow("conversationType");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("updateTime");
            final int _cursorIndexOfUnreadCount = _cursor.getColumnIndexOrThrow("unreadCount");
            final int _cursorIndexOfVersionId = _cursor.getColumnIndexOrThrow("versionId");
            final int _cursorIndexOfOriginDataString = _cursor.getColumnIndexOrThrow("originDataString");
            final ConversationTableEntity _result;
            // Only the first row is mapped; no match returns null, so callers must null-check.
            if (_cursor.moveToFirst()) {
                _result = new ConversationTableEntity();
                _result.autoId = _cursor.getInt(_cursorIndexOfAutoId);
                _result.hostUid = _cursor.getLong(_cursorIndexOfHostUid);
                _result.targetId = _cursor.getLong(_cursorIndexOfTargetId);
                _result.conversationType = _cursor.getInt(_cursorIndexOfConversationType);
                _result.updateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                _result.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
                _result.versionId = _cursor.getLong(_cursorIndexOfVersionId);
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
    public void deleteMessagesByHost(final long hostUid) {
        // Single-argument variant of the same acquire, bind, execute and release pattern.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesByHost.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, hostUid);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteMessagesByHost.release(_stmt);
        }
    }

    @Override
    public void deleteConversationAndMessages(final long hostUid, final long targetId,
                                              final int conversationType) {
        // Outer transaction around the base method, so the conversation delete and the message
        // delete commit together or not at all.
        __db.beginTransaction();
        try {
            // Runs deleteConversation then deleteMessagesByConversation; each opens a nested
            // transaction that joins this one.
            super.deleteConversationAndMessages(hostUid, targetId, conversationType);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllByHost(final long hostUid) {
        // Both host-wide deletes become one unit, so an interrupted wipe never leaves messages
        // without conversations or the reverse.
        __db.beginTransaction();
        try {
            // Order comes from the base class: messages first, then conversations.
            super.deleteAllByHost(hostUid);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteConversationsByHost(final long hostUid) {
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteConversationsByHost.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, hostUid);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteConversationsByHost.release(_stmt);
        }
    }

    @Override
    public void deleteMessagesBySequence(final long hostUid, final long targetId,
                                         final int conversationType, final long sequenceId) {
        // Unlike the conversation and host deletes, this one binds four arguments, and sequenceId
        // at position 4 must match exactly.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteMessagesBySequence.acquire();
        __db.beginTransaction();
        try {
            int _argIndex = 1;
            _stmt.bindLong(_argIndex, hostUid);
            _argIndex = 2;
            _stmt.bindLong(_argIndex, targetId);
            _argIndex = 3;
            _stmt.bindLong(_argIndex, conversationType);
            _argIndex = 4;
            _stmt.bindLong(_argIndex, sequenceId);
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteMessagesBySequence.release(_stmt);
        }
    }

    @Override
    public List<Long> getMessageIdsAfterVersion(final long hostUid, final long targetId,
                                                final int conversationType, final long versionId) {
        // Keeps versions strictly greater than the argument, oldest createTime first, with no
        // limit.
        final String _sql = "SELECT messageId FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId > ? ORDER BY createTime ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, hostUid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, targetId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, conversationType);
        _argIndex = 4;
        _statement.bindLong(_argIndex, versionId);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final Long _item;
                // A NULL messageId is kept as a null element, so the returned list can contain
                // nulls.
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
    public List<ChatMsgTableEntity> getMessagesBefore(final long hostUid, final long targetId,
                                                      final int conversationType, final long versionId,
                                                      final int limit) {
        // Page query: for example versionId 100 and limit 20 return at most 20 rows with versions
        // below 100, newest createTime first.
        final String _sql = "SELECT * FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId < ? ORDER BY createTime DESC LIMIT ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, hostUid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, targetId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, conversationType);
        _argIndex = 4;
        _statement.bindLong(_argIndex, versionId);
        _argIndex = 5;
        // The limit is bound as a long, so the same SQLite LIMIT rules apply: a negative value
        // means no bound.
        _statement.bindLong(_argIndex, limit);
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
            // Each row becomes a new entity, with all ten columns copied by name-resolved index.
            final List<ChatMsgTableEntity> _result = new ArrayList<ChatMsgTableEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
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
                // Any nonzero stored value reads back as true, matching the 1/0 written by the
                // insert adapter.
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
    public List<String> getMessageOriginData(final long hostUid, final long targetId,
                                             final int conversationType, final long versionId,
                                             final long createTime) {
        // Needs an exact versionId match and a createTime strictly earlier than the argument,
        // newest first, with no limit. Rows that share that version and have the same or a later
        // createTime are excluded.
        final String _sql = "SELECT originDataString FROM chat_messages WHERE hostUid = ? AND targetId = ? AND conversationType = ? AND versionId = ? AND createTime <? ORDER BY createTime DESC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, hostUid);
        _argIndex = 2;
        _statement.bindLong(_argIndex, targetId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, conversationType);
        _argIndex = 4;
        _statement.bindLong(_argIndex, versionId);
        _argIndex = 5;
        _statement.bindLong(_argIndex, createTime);
        final Cursor _cursor = __db.query(_statement);
        try {
            final List<String> _result = new ArrayList<String>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final String _item;
                // A NULL origin string stays a null element in the list.
                _item = _cursor.getString(0);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
