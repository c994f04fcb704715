/*
 * Keeps the chat data of the instant-messaging module (messages, conversations, user info and
 * message status rows) in one Room database behind a lazily built singleton, and wraps almost
 * every read and write in an RxJava 1 Observable that runs on the io scheduler. Methods that
 * return an Observable do no database work until the caller subscribes; the void methods subscribe
 * themselves and give no result back. Paged reads treat a version id of 0 as Long.MAX_VALUE, read
 * one page, and then use the smallest version id on that page to append the rows that share it.
 * List results are rebuilt from each row's stored originDataString JSON. For that reason, every
 * in-place conversation edit here writes both a table column and the matching key inside that
 * JSON. A few methods query synchronously on the caller's thread, which allowMainThreadQueries
 * permits.
 */
package com.obronix.common.newimcomponent.db;

import android.util.Pair;

import androidx.room.Room;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.ImContext;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;
import com.obronix.common.newimcomponent.db.table.UserInfoTableEntity;
import com.obronix.common.newimcomponent.domain.utils.ImDataUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImDatabaseManager {
    private static final String DB_NAME = "nvwa_im.db";
    private ImDatabase db = null;

    /**
     * The JVM initializes this holder class only when getInstance first reads INSTANCE, so the
     * database is built once and only on first use.
     */
    private static class Holder {
        private static final ImDatabaseManager INSTANCE = new ImDatabaseManager();
    }

    /**
     * The constructor needs ImContext to already hold an application context, because Room opens
     * the file through that context.
     */
    private ImDatabaseManager() {
        // Upgrades from schema 1 to 5 run through the listed migrations.
        // fallbackToDestructiveMigration makes Room drop and recreate the tables when no migration
        // path exists. allowMainThreadQueries lets the synchronous getters below run on the UI
        // thread.
        db = Room.databaseBuilder(
                ImContext.getInstance().getAppContext(),
                ImDatabase.class,
                DB_NAME) .fallbackToDestructiveMigration()
                .addMigrations(ImDatabase.MIGRATION_1_2, ImDatabase.MIGRATION_2_3, ImDatabase.MIGRATION_3_4, ImDatabase.MIGRATION_4_5).allowMainThreadQueries().build();
    }


    /**
     * Every caller shares this one instance and therefore one Room database.
     */
    public static ImDatabaseManager getInstance() {
        return Holder.INSTANCE;
    }

    public ImDao getDAO() {
        return db.getImDao();
    }


    /**
     * Returns true when the DAO counts more than zero stored messages for this host, chat and
     * class type, and false when the count is zero.
     */
    public boolean isChatRecordEmpty(long hostUid, long chatId, int classType) {
        return getDAO().getLocalMsgCount(hostUid, chatId, classType) > 0;
    }

    /**
     * Loads one page of messages older than fromVersionId, widened so that a run of messages
     * sharing the oldest version id is not split. It then fills in user info and message status
     * from their own tables and returns the list sorted. Subscribing is required; the work runs on
     * an io thread.
     */
    public <T extends NWChatMessageEntity<?>> Observable<List<T>> getMessageList(Class<T> tClass, long hostUid, long chatId, int classType, long fromVersionId) {
        return Observable.just(fromVersionId).subscribeOn(Schedulers.io())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long vId) {
                        // A version id of 0 means "start from the newest", so it becomes the
                        // largest long, which every stored version id is at most.
                        if (vId == 0) {
                            return Long.MAX_VALUE;
                        }
                        return vId;
                    }
                })
                .map(new Func1<Long, List<T>>() {
                    @Override
                    public List<T> call(Long fromVersionId) {

                        // The page size here is 30. The check below compares against the same
                        // number, so the two must change together.
                        List<ChatMsgTableEntity> chatMsgs = getDAO().getChatMessages(hostUid, chatId, classType, fromVersionId, 30);

                        List<String> dataStrings = new ArrayList<>();
                        // Finds the smallest version id on the page, and the earliest createTime
                        // among rows with that id. Example: rows (version 9, time 100), (7, 50),
                        // (7, 40) give fromVId 9 then 7 with time 50, and finally time 40 from the
                        // tie.
                        long fromVId = Long.MAX_VALUE;
                        long fromCreateTime = Long.MAX_VALUE;
                        for (ChatMsgTableEntity msgTableEntity : chatMsgs) {
                            dataStrings.add(msgTableEntity.originDataString);
                            if (msgTableEntity.versionId < fromVId) {
                                fromVId = msgTableEntity.versionId;
                                fromCreateTime = msgTableEntity.createTime;
                            } else if (msgTableEntity.versionId == fromVId) {
                                if (msgTableEntity.createTime < fromCreateTime) {
                                    fromCreateTime = msgTableEntity.createTime;
                                }
                            }
                        }

                        // A full page of 30 may have cut off rows with the same oldest version id.
                        // Those rows are fetched by version id and earliest create time and
                        // appended. A shorter page skips this step, as does an empty one, which
                        // would leave fromVId at Long.MAX_VALUE.
                        if (chatMsgs.size() == 30) {
                            List<String> leftDataStrings = getDAO().getLeftMsgOfTheSameVersionId(hostUid, chatId, classType, fromVId, fromCreateTime);
                            dataStrings.addAll(leftDataStrings);
                        }
                        // Entities are rebuilt from the stored JSON strings. gatherMsgds then
                        // yields two id lists: the first is used for user-info lookups and the
                        // second for message-status lookups.
                        List<T> list = ImDataUtil.convertToChatMsgs(dataStrings, tClass);
                        Pair<List<Long>, List<Long>> pair = ImDataUtil.gatherMsgds(list);
                        // Query the database for the required info.
                        List<UserInfoTableEntity> userInfoTables = getDAO().getUserInfos(pair.first);
                        List<MsgStatusTableEntity> chatMsgStatuses = getDAO().getMsgStatusList(pair.second);
                        ConcurrentHashMap<Long, UserInfoTableEntity> userInfoCache = ImDataUtil.buildUserInfoTableEntityMap(userInfoTables);
                        ConcurrentHashMap<Long, MsgStatusTableEntity> statusCache = ImDataUtil.buildMsgStatusTableEntityMap(chatMsgStatuses);
                        // Complement the message objects.
                        ImDataUtil.mergeInfo(userInfoCache, statusCache, list);
                        // Sorting happens after the appended rows are merged in, because the extra
                        // rows are added at the end of the list out of order.
                        ImDataUtil.sortChatMsgs(list);
                        return list;
                    }
                });
    }

    /**
     * Reads up to 45 message ids for the chat, starting from the given version id; 0 again means
     * "from the newest".
     */
    public Observable<List<Long>> getMessageIds(long hostUid, long chatId, int classType, long fromVersionId) {
        return Observable.just(fromVersionId).subscribeOn(Schedulers.io())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long vId) {
                        if (vId == 0) {
                            return Long.MAX_VALUE;
                        }
                        return vId;
                    }
                })
                .map(new Func1<Long, List<Long>>() {
                    @Override
                    public List<Long> call(Long fromVersionId) {
                        // Adding 1 to the largest long would wrap to Long.MIN_VALUE, so
                        // Long.MAX_VALUE is passed unchanged. Any other value is passed as
                        // fromVersionId + 1, e.g. 500 becomes 501.
                        return getDAO().getChatMessageIds(hostUid, chatId, classType, fromVersionId == Long.MAX_VALUE ? Long.MAX_VALUE : fromVersionId + 1, 45);
                    }
                });
    }

    /**
     * Batch insert on the io thread once subscribed.
     */
    public Observable<Boolean> insertChatMsgs(List<ChatMsgTableEntity> msgItems) {
        return Observable.just(msgItems).subscribeOn(Schedulers.io())
                .map(new Func1<List<ChatMsgTableEntity>, Boolean>() {
                    @Override
                    public Boolean call(List<ChatMsgTableEntity> msgItems) {
                        if (msgItems != null && !msgItems.isEmpty()) {
                            getDAO().insertChatMsgs(msgItems);
                        }
                        // Emits true even when the list is null or empty and nothing was written,
                        // so the result only signals that the step finished.
                        return true;
                    }
                });
    }


    /**
     * Fire-and-forget batch insert of conversation rows.
     */
    public void insertConversations(List<ConversationTableEntity> conversationItems) {
        Observable.just(conversationItems).subscribeOn(Schedulers.io())
                .filter(new Func1<List<ConversationTableEntity>, Boolean>() {
                    @Override
                    public Boolean call(List<ConversationTableEntity> conversationTableEntities) {
                        // A null or empty list ends the stream here, so the DAO is never called
                        // with it.
                        return conversationTableEntities != null && !conversationTableEntities.isEmpty();
                    }
                })
                .subscribe(new Action1<List<ConversationTableEntity>>() {
                    @Override
                    public void call(List<ConversationTableEntity> conversationTableEntities) {
                        getDAO().insertConversations(conversationTableEntities);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Errors from the insert are only printed. The caller is not told whether
                        // the write failed.
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Converts API conversation entities to table rows on the io thread and inserts them; a null
     * or empty list is dropped before conversion.
     */
    public <T extends NWConversationEntity<?, ?>> void saveConversationItems(List<T> items) {
        Observable.just(items).subscribeOn(Schedulers.io())
                .filter(new Func1<List<T>, Boolean>() {
                    @Override
                    public Boolean call(List<T> tList) {
                        return tList != null && !tList.isEmpty();
                    }
                })
                .map(new Func1<List<T>, List<ConversationTableEntity>>() {
                    @Override
                    public List<ConversationTableEntity> call(List<T> tList) {
                        return ImDataUtil.toConversationTables(tList);
                    }
                })
                .subscribe(new Action1<List<ConversationTableEntity>>() {
                    @Override
                    public void call(List<ConversationTableEntity> conversationTableEntities) {
                        getDAO().insertConversations(conversationTableEntities);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    // 历史消息版本标志
    public Observable<Long> getFetchHistoryMsgVersion(long hostUid, long chatId, int classType) {
        // The emitted 0 is only a trigger, so that the DAO query runs on the io thread at
        // subscribe time.
        return Observable.just(0).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Long>() {
                    @Override
                    public Long call(Object o) {
                        return getDAO().getFetchHistoryMsgVersion(hostUid, chatId, classType);
                    }
                });
    }


    // 最新消息版本标志
    public Observable<Long> getFetchNewMsgVersion(long hostUid, long chatId, int classType) {
        return Observable.just(0).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Long>() {
                    @Override
                    public Long call(Object o) {
                        return getDAO().getFetchNewMsgVersion(hostUid, chatId, classType);
                    }
                });
    }

    public void saveMsgItemToDb(JSONObject msgObj) {
        Observable.just(msgObj).subscribeOn(Schedulers.io())
                .filter(new Func1<JSONObject, Boolean>() {
                    @Override
                    public Boolean call(JSONObject jsonObject) {
                        // The check reads the captured msgObj, which is the same object as the
                        // emitted jsonObject. A null message therefore never reaches fromJson.
                        return msgObj != null;
                    }
                })
                .map(new Func1<JSONObject, ChatMsgTableEntity>() {
                    @Override
                    public ChatMsgTableEntity call(JSONObject jsonObject) {
                        // The row is built from the JSON text of the whole message object.
                        return ChatMsgTableEntity.fromJson(jsonObject.toString());
                    }
                })
                .doOnNext(new Action1<ChatMsgTableEntity>() {
                    @Override
                    public void call(ChatMsgTableEntity msgTableEntity) {
                        // A null result from fromJson is skipped instead of being inserted.
                        if (msgTableEntity != null) {
                            getDAO().insertChatMsg(msgTableEntity);
                        }
                    }
                })
                .subscribe();

    }


    /**
     * Emits two version values for the host: first from the DAO with flag 1, second with flag 0.
     * This order matches what getConversationList expects in its pair.
     */
    public Observable<Pair<Long, Long>> getFetchNewConversationVersion(long hostUid) {
        return Observable.just(hostUid)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Pair<Long, Long>>() {
                    @Override
                    public Pair<Long, Long> call(Long hostUid) {
                        long topVersion = getDAO().getFetchNewConversationVersion(hostUid, 1);
                        long normalVersion = getDAO().getFetchNewConversationVersion(hostUid, 0);

                        return Pair.create(topVersion, normalVersion);
                    }
                });
    }

    // 历史会话的版本标志
    public Observable<Long> getFetchHistoryConversationVersion(long hostUid) {
        return Observable.just(hostUid)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long hostUid) {
                        return getDAO().getFetchHistoryConversationVersion(hostUid);
                    }
                });
    }


    /**
     * Loads one page of up to 50 conversations. It fills first from flag-1 rows starting at the
     * pair's first version, then from flag-0 rows starting at the second, and widens the page so
     * rows sharing the oldest version id are not split.
     */
    public <T extends NWConversationEntity<?, ?>> Observable<List<T>> getConversationList(Class<T> tClass, long hostUid, Pair<Long, Long> p) {
        return Observable.just(p).subscribeOn(Schedulers.io())
                .map(new Func1<Pair<Long, Long>, Pair<Long, Long>>() {
                    @Override
                    public Pair<Long, Long> call(Pair<Long, Long> pair) {
                        // Each side of the pair maps 0 to Long.MAX_VALUE independently, so a
                        // caller can start one group from the newest and page the other.
                        long topVersion = pair.first == 0 ? Long.MAX_VALUE : pair.first;
                        long normalVersion = pair.second == 0 ? Long.MAX_VALUE : pair.second;
                        return Pair.create(topVersion, normalVersion);
                    }
                })
                .map(new Func1<Pair<Long, Long>, List<T>>() {
                    @Override
                    public List<T> call(Pair<Long, Long> p) {
                        List<String> dataStrings = new ArrayList<>();
                        // Flag-1 rows are read first, so they lead the result list.
                        List<ConversationTableEntity> conversationTables = getDAO().getConversationList(hostUid, p.first, 50, 1);
                        // Only the shortfall is asked from the flag-0 group. Example: 12 flag-1
                        // rows give newCount 38, which brings the page to at most 50.
                        if (conversationTables.size() < 50) {
                            int newCount = 50 - conversationTables.size();
                            List<ConversationTableEntity> remainConversationTables = getDAO().getConversationList(hostUid, p.second, newCount, 0);
                            conversationTables.addAll(remainConversationTables);
                        }
                        long fromVId = Long.MAX_VALUE;
                        long fromUpdateTime = Long.MAX_VALUE;
                        // Across both groups together, the loop finds the smallest version id and
                        // the earliest updateTime among rows with that id. The same tie rule is
                        // used as for messages, with updateTime in place of createTime.
                        for (ConversationTableEntity tableEntity : conversationTables) {
                            dataStrings.add(tableEntity.originDataString);
                            if (tableEntity.versionId < fromVId) {
                                fromVId = tableEntity.versionId;
                                fromUpdateTime = tableEntity.updateTime;
                            } else if (tableEntity.versionId == fromVId) {
                                if (tableEntity.updateTime < fromUpdateTime) {
                                    fromUpdateTime = tableEntity.updateTime;
                                }
                            }
                        }

                        // Only a full page of 50 triggers the extra query for remaining
                        // conversations with that version id and an older update time. Those
                        // strings are appended after both groups.
                        if (conversationTables.size() == 50) {
                            dataStrings.addAll(getDAO().getLeftConversationOfTheSameVersionId(hostUid, fromVId, fromUpdateTime));
                        }

                        // Conversations are rebuilt from originDataString, so the JSON text, not
                        // the columns, decides what callers see.
                        List<T> list = ImDataUtil.convertToConversations(dataStrings, tClass);
                        return list;
                    }
                });
    }


    /**
     * Fire-and-forget: sets the conversation's unread count to 0 and drops its remind info, if the
     * row exists.
     */
    public void markConversationRead(final long hostUid, final long chatId, final int classType) {
        Observable.just(0).subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        ConversationTableEntity tableEntity = getDAO().getConversation(hostUid, chatId, classType);
                        if (tableEntity != null) {
                            // The column is changed first but is only written when the JSON step
                            // succeeds. A parse failure leaves the stored row unchanged.
                            tableEntity.unreadCount = 0;
                            try {
                                // The same unread value is written into the JSON, because list
                                // readers rebuild entities from this string; changing only the
                                // column would not reach them.
                                JSONObject jsonObject = new JSONObject(tableEntity.originDataString);
                                jsonObject.put("unread_count", 0);
                                if (jsonObject.has("remind_info")) {
                                    jsonObject.remove("remind_info");
                                }
                                tableEntity.originDataString = jsonObject.toString();
                                // The update uses the entity read above, so its key fields
                                // identify the same row.
                                getDAO().updateConversation(tableEntity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                })
                .subscribe();
    }

    /**
     * The lock is held only while the Observable is built; the insert itself runs later on an io
     * thread, when a caller subscribes.
     */
    public synchronized Observable<Boolean> saveChatMsgToDb(final NWChatMessageEntity<?> chatMsg) {
        return Observable.just(chatMsg).subscribeOn(Schedulers.io())
                .map(new Func1<NWChatMessageEntity<?>, Boolean>() {
                    @Override
                    public Boolean call(NWChatMessageEntity<?> chatMessageEntity) {
                        ChatMsgTableEntity chatMsgTableEntity = ChatMsgTableEntity.fromChatMsgEntity(chatMessageEntity);
                        long rowId = getDAO().insertChatMsg(chatMsgTableEntity);
                        // Emits true only when the DAO returns a positive row id, and false for 0
                        // or a negative value.
                        return rowId > 0;
                    }
                });
    }


    /**
     * Fire-and-forget: zeroes the unread count of every stored conversation of the host in one
     * batch update. Unlike markConversationRead, it keeps remind_info.
     */
    public void clearAllUnread(long hostUid) {
        Observable.just(0).subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        List<ConversationTableEntity> tables = getDAO().getConversations(hostUid);
                        // With no conversations, no update call is made.
                        if (!tables.isEmpty()) {
                            for (ConversationTableEntity table : tables) {
                                if (table != null) {
                                    table.unreadCount = 0;
                                    try {
                                        JSONObject object = new JSONObject(table.originDataString);
                                        object.put("unread_count", 0);
                                        table.originDataString = object.toString();
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // All rows go to the DAO in one call after the loop, not one call per
                            // row.
                            getDAO().updateConversations(tables);
                        }
                    }
                })
                .subscribe();
    }


    /**
     * Converts the entity to a conversation row and emits the long the DAO's
     * updateLocalFakeConversation returns. A null entity ends the stream without emitting.
     */
    public <T extends NWConversationEntity<?, ?>> Observable<Long> updateConversationToDb(final T entity) {
        return Observable.just(entity).subscribeOn(Schedulers.io())
                .filter(new Func1<T, Boolean>() {
                    @Override
                    public Boolean call(T t) {
                        // The check reads the captured entity, which is the same object as the
                        // emitted t.
                        return entity != null;
                    }
                })
                .map(new Func1<T, Long>() {
                    @Override
                    public Long call(T chatMessageEntity) {
                        ConversationTableEntity chatMsgTableEntity = ImDataUtil.toConversationTable(entity);
                        long rowId = getDAO().updateLocalFakeConversation(chatMsgTableEntity);
                        return rowId;
                    }
                });
    }

    /**
     * Fire-and-forget update of a message row built from the API entity. As with saveChatMsgToDb,
     * the lock covers only building the chain, not the DAO call.
     */
    public synchronized void updateLocalSendingMsg(NWChatMessageEntity<?> chatMsg) {
        Observable.just(chatMsg).subscribeOn(Schedulers.io())
                .map(new Func1<NWChatMessageEntity<?>, ChatMsgTableEntity>() {
                    @Override
                    public ChatMsgTableEntity call(NWChatMessageEntity<?> chatMessageEntity) {
                        ChatMsgTableEntity chatMsgTableEntity = ChatMsgTableEntity.fromChatMsgEntity(chatMessageEntity);
                        return chatMsgTableEntity;
                    }
                })
                .subscribe(new Action1<ChatMsgTableEntity>() {
                    @Override
                    public void call(ChatMsgTableEntity chatMsgTableEntity) {
                        getDAO().updateLocalFakeMsg(chatMsgTableEntity);
                    }
                });
    }

    /**
     * Same update for a caller that already holds a table row; a null row is filtered out before
     * the DAO is called.
     */
    public synchronized void updateLocalSendingMsg(ChatMsgTableEntity chatMsgTableEntity) {
        Observable.just(chatMsgTableEntity).subscribeOn(Schedulers.io())
                .filter(new Func1<ChatMsgTableEntity, Boolean>() {
                    @Override
                    public Boolean call(ChatMsgTableEntity chatMsgTableEntity) {
                        return chatMsgTableEntity != null;
                    }
                })
                .subscribe(new Action1<ChatMsgTableEntity>() {
                    @Override
                    public void call(ChatMsgTableEntity chatMsgTableEntity) {
                        getDAO().updateLocalFakeMsg(chatMsgTableEntity);
                    }
                });
    }

    /**
     * Runs synchronously on the caller's thread. Unlike the Observable methods, the lock here
     * covers the DAO query itself.
     */
    public synchronized List<ChatMsgTableEntity> getNewChatMsgs(long sessionUid, long topUid, int classType, long versionId) {
        return getDAO().getNewChatMsgs(sessionUid, topUid, classType, versionId);
    }


    /**
     * Synchronous single-message lookup on the caller's thread; main-thread use relies on
     * allowMainThreadQueries.
     */
    public ChatMsgTableEntity getNewChatMsg(long sessionUid, long hostUid, int classType, long versionId, long msgId) {
        return getDAO().getChatMessage(sessionUid, hostUid, classType, versionId, msgId);
    }

    /**
     * Emits the DAO's conversation count for the host, computed on the io thread at subscribe
     * time.
     */
    public Observable<Integer> getConversationCount(final Long hostUid) {
        return Observable.just(hostUid).subscribeOn(Schedulers.io()).map(new Func1<Long, Integer>() {
            @Override
            public Integer call(Long aLong) {
                return getDAO().getConversationCount(hostUid);
            }
        });
    }

    /**
     * Synchronous: reads rows for the given target ids and rebuilds entities of tClass from them
     * on the caller's thread.
     */
    public <T extends NWConversationEntity> List<T> getConversationsWithTargetId(Class<T> tClass, List<Long> targetIdList) {
        return ImDataUtil.convertToConversations(getDAO().getConversationsWithTargetIds(targetIdList), tClass);
    }

    public void clearDb(final long hostUid) {
        // just emits on the caller's thread and observeOn moves the subscriber to the io
        // scheduler, so clearAll runs there. Errors are only printed.
        Observable.just(hostUid)
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        getDAO().clearAll(hostUid);
                    }
                }, Throwable::printStackTrace);
    }


    /**
     * Fire-and-forget conversion of an API user entity to a table row and insert. A null
     * conversion result is skipped.
     */
    public <T extends NWImBaseUserInfoEntity> void updateUserInfo(T entity) {
        Observable.just(entity).subscribeOn(Schedulers.io())
                .map(new Func1<T, UserInfoTableEntity>() {
                    @Override
                    public UserInfoTableEntity call(T t) {
                        UserInfoTableEntity tableEntity = ImDataUtil.toUserInfoTable(t);
                        return tableEntity;
                    }
                })
                .subscribe(new Action1<UserInfoTableEntity>() {
                    @Override
                    public void call(UserInfoTableEntity userInfoTableEntity) {
                        // The null check covers entities that toUserInfoTable returns no row for.
                        if (userInfoTableEntity != null) {
                            getDAO().insertUserInfo(userInfoTableEntity);
                        }
                    }
                });
    }


    /**
     * Passes the list to the DAO on the io thread with no null or empty check of its own.
     */
    public void updateUserInfos(List<UserInfoTableEntity> userInfos) {
        Observable.just(userInfos).subscribeOn(Schedulers.io())
                .subscribe(new Action1<List<UserInfoTableEntity>>() {
                    @Override
                    public void call(List<UserInfoTableEntity> userInfoTableEntities) {
                        getDAO().insertUserInfos(userInfoTableEntities);
                    }
                });

    }

    /**
     * Emits the stored user row for uid. When the DAO finds none, the emitted value is null, so
     * subscribers must check it.
     */
    public Observable<UserInfoTableEntity> getUserInfo(long uid) {
        return Observable.just(uid)
                .subscribeOn(Schedulers.io())
                .filter(id -> {
                    IKLog.e("NWIMSDK", "获取单个用户" + "uid=" + uid);
                    // id is boxed from a primitive long, so this filter never drops it; the step
                    // only logs the request.
                    return id != null;
                })
                .map(id -> {
                    UserInfoTableEntity userInfoTable = getDAO().getUserInfo(id);
                    if (userInfoTable != null) {
                        IKLog.i("NWIMSDK", "获取到用户:" + userInfoTable.originDataString);
                    } else {
                        IKLog.e("NWIMSDK", "未查到用户数据");
                    }
                    // Null is passed through as is; RxJava 1 allows null items.
                    return userInfoTable;
                });
    }

    /**
     * Emits a map from user id to stored row for the given ids. An empty id list completes the
     * stream without emitting anything.
     */
    public Observable<ConcurrentHashMap<Long, UserInfoTableEntity>> getUserInfos(List<Long> ids) {
        return Observable.just(ids)
                .subscribeOn(Schedulers.io())
                .filter(new Func1<List<Long>, Boolean>() {
                    @Override
                    public Boolean call(List<Long> longs) {
                        IKLog.e("NWIMSDK", "获取" + longs.size() + "个用户");
                        // Logs the requested count before the emptiness test.
                        return !longs.isEmpty();
                    }
                })
                .map(new Func1<List<Long>, ConcurrentHashMap<Long, UserInfoTableEntity>>() {
                    @Override
                    public ConcurrentHashMap<Long, UserInfoTableEntity> call(List<Long> longs) {
                        return ImDataUtil.buildUserInfoTableEntityMap(getDAO().getUserInfos(longs));
                    }
                });
    }


    /**
     * Emits the DAO's maximum sequence value for this chat; the emitted 0 is only a trigger.
     */
    public Observable<Long> getFetchMsgMaxSequenceId(long hostUid, long chatId, int classType) {
        return Observable.just(0).subscribeOn(Schedulers.io())
                .map(new Func1<Object, Long>() {
                    @Override
                    public Long call(Object o) {
                        return getDAO().getFetchMsgMaxSequenceId(hostUid, chatId, classType);
                    }
                });
    }


    /**
     * Fire-and-forget: stores the given action as the conversation's undisturbed sign, both in the
     * column and in the "undisturbed_sign" JSON key.
     */
    public void modNotificationStatus(long hostUid, long chatId, int classType, int action) {
        Observable.just(0).subscribeOn(Schedulers.io())
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        ConversationTableEntity tableEntity = getDAO().getConversation(hostUid, chatId, classType);
                        if (tableEntity != null) {
                            try {
                                // The column is set before the JSON is parsed, but a parse failure
                                // skips the update, so nothing is saved.
                                tableEntity.undisturbedSign = action;
                                JSONObject jsonObject = new JSONObject(tableEntity.originDataString);
                                jsonObject.put("undisturbed_sign", action);
                                tableEntity.originDataString = jsonObject.toString();
                                getDAO().updateConversation(tableEntity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                })
                .subscribe();
    }


    /**
     * Saves a draft and emits the conversation row, or emits null when no row exists for the host,
     * chat and class type.
     */
    public Observable<ConversationTableEntity> saveTextMessageDraft(long hostUid, long chatId, int classType, String draft) {
        return Observable.just(0).subscribeOn(Schedulers.io())
                .map(new Func1<Integer, ConversationTableEntity>() {
                    @Override
                    public ConversationTableEntity call(Integer integer) {
                        ConversationTableEntity tableEntity = getDAO().getConversation(hostUid, chatId, classType);
                        if (tableEntity != null) {
                            // The new version is looked up for the row's own topSign group. It
                            // becomes the row's version id and the current time its update time,
                            // so the row moves to the newest position for that group.
                            long fromVid = getDAO().getFetchNewConversationVersion(hostUid, tableEntity.topSign);
                            long curUpdateTime = System.currentTimeMillis();
                            try {
                                tableEntity.versionId = fromVid;
                                tableEntity.updateTime = curUpdateTime;
                                tableEntity.draft = draft;
                                JSONObject jsonObject = new JSONObject(tableEntity.originDataString);
                                jsonObject.put("version_id", fromVid);
                                jsonObject.put("update_time", curUpdateTime);
                                jsonObject.put("draft", draft);
                                tableEntity.originDataString = jsonObject.toString();
                                getDAO().updateConversation(tableEntity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IKLog.e("NWIMSDK", e.toString());
                            }
                        }
                        // The in-memory entity is emitted even when the JSON step failed and
                        // nothing was written.
                        return tableEntity;
                    }
                });
    }


    /**
     * Removes the draft from the column and the JSON and emits the row, or null when none exists.
     * Version and update time are left as they were.
     */
    public Observable<ConversationTableEntity> clearTextMessageDraft(long hostUid, long chatId, int classType) {
        return Observable.just(0).subscribeOn(Schedulers.io())
                .map(new Func1<Integer, ConversationTableEntity>() {
                    @Override
                    public ConversationTableEntity call(Integer integer) {
                        ConversationTableEntity tableEntity = getDAO().getConversation(hostUid, chatId, classType);
                        if (tableEntity != null) {
                            try {
                                // Null is used in the column, while the JSON key is removed, not
                                // set to null.
                                tableEntity.draft = null;
                                JSONObject jsonObject = new JSONObject(tableEntity.originDataString);
                                if (jsonObject.has("draft")) {
                                    jsonObject.remove("draft");
                                }
                                tableEntity.originDataString = jsonObject.toString();
                                getDAO().updateConversation(tableEntity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                IKLog.e("NWIMSDK", e.toString());
                            }
                        }
                        return tableEntity;
                    }
                });
    }


    /**
     * Emits the maximum recall version id for the chat. A curUid of 0 completes the stream without
     * emitting.
     */
    public Observable<Long> getRecallMsgMaxVersionId(long curUid, long targetUid, int classType) {
        return Observable.just(curUid).subscribeOn(Schedulers.io())
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // The test uses the captured curUid, which equals the emitted value.
                        return curUid != 0;
                    }
                })
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long maxVersionId) {
                        return syGetRecallMsgMaxVersionId(curUid, targetUid, classType);
                    }
                });
    }


    /**
     * Synchronous query. When called from the Observable above, it runs inside map, so the lock is
     * held for the DAO call.
     */
    public synchronized Long syGetRecallMsgMaxVersionId(long curUid, long chatId, int classType) {
        return getDAO().getRecallMsgMaxVersionId(curUid, chatId, classType);
    }

    /**
     * Inserts recall status rows on subscribe, skipping null or empty lists; it emits true in
     * every case that completes.
     */
    public Observable<Boolean> insertRecallChatMsgs(List<MsgStatusTableEntity> msgItems) {
        return Observable.just(msgItems).subscribeOn(Schedulers.io())
                .map(new Func1<List<MsgStatusTableEntity>, Boolean>() {
                    @Override
                    public Boolean call(List<MsgStatusTableEntity> msgItems) {
                        if (msgItems != null && !msgItems.isEmpty()) {
                            syInsertRecallChatMsgs(msgItems);
                        }
                        return true;
                    }
                });
    }

    /**
     * Synchronous batch insert under the instance lock; the Observable form above calls this from
     * the io thread.
     */
    public synchronized void syInsertRecallChatMsgs(List<MsgStatusTableEntity> msgItems) {
        getDAO().insertRecallChatMsgs(msgItems);
    }


    /**
     * Emits the stored conversation for the host, chat and class type, or null when none is found.
     * A chatId of 0 completes the stream without a query.
     */
    public Observable<ConversationTableEntity> getConversaton(long hostUid, long chatId, int classType) {
        return Observable.just(chatId).subscribeOn(Schedulers.io())
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long id) {
                        // id is the emitted chatId; 0 is treated as "no chat".
                        return id != 0;
                    }
                })
                .map(new Func1<Long, ConversationTableEntity>() {
                    @Override
                    public ConversationTableEntity call(Long aLong) {
                        ConversationTableEntity tableEntity = getDAO().getConversation(hostUid, chatId, classType);
                        return tableEntity;
                    }
                });
    }

}
