/*
 * Wraps the IM Room database stored in the file nvwa_im.db, which holds chat messages and
 * conversations, behind one shared instance reached through getInstance(). Each public method
 * starts a d_2 chain with its input, applies a_2.d(), and then reads or writes through the ChatDao
 * from getDao(). MessageConverter turns stored rows and their raw JSON strings into typed
 * entities, and typed entities back into rows. The paging methods take a start position of 0 as
 * "no position given" and replace it with Long.MAX_VALUE as the query bound.
 */
package app.chat.db;

import androidx.room.RoomDatabase;

import com.obronix.common.baselibcomponent.util.NvwaGlobalContext;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.db.ImDatabase;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;

import app.im.codec.MessageConverter;

import d.p.e_2;

import java.util.ArrayList;
import java.util.List;

import m.d_2;
import m.n.b;
import m.n.p_2;
import m.s.a_2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IM数据库业务封装层
 */
public class ImRepository {
    /**
     * Set once in the constructor and read by getDao() on every call.
     */
    public ImDatabase db = null;

    public ImRepository() {
        // Builds ImDatabase on the application context, backed by the file nvwa_im.db. The two
        // builder calls below run before build(), and the built result is cast to ImDatabase.
        RoomDatabase.Builder builder = e_2.a(NvwaGlobalContext.getAppContext(), ImDatabase.class, "nvwa_im.db");
        builder.c();
        builder.a();
        db = (ImDatabase) builder.build();
    }

    /**
     * Returns the holder's single instance, so the database is built when ImRepositoryHolder is
     * first initialized, not when this class loads.
     */
    public static ImRepository getInstance() {
        return ImRepositoryHolder.get();
    }

    /**
     * Every DAO access in this class goes through here, and the DAO is fetched from db again on
     * each call.
     */
    public ChatDao getDao() {
        return db.chatDao();
    }

    /**
     * 从 sId 起始查询一页 message，若个数达到页大小，则再按最小 version 及其 create_time 追加加载
     */
    public <T extends NWChatMessageEntity<?>> d_2<List<T>> loadMessages(
        final Class<T> clazz,
        final long host, final long target, final int conversationType, final long sId) {
        // A start id of 0 is swapped for Long.MAX_VALUE, so callers with no position pass 0 and
        // the first query gets the largest possible bound.
        return d_2.a(sId).b(a_2.d()).e(new p_2<Long, Long>() {
            @Override
            public Long call(Long next) {
                return next == 0 ? Long.MAX_VALUE : next;
            }
        }).e(new p_2<Long, List<T>>() {
            @Override
            public List<T> call(Long next) {
                // Fetches up to 30 rows for this host, target and type with bound next, and keeps
                // only each row's raw JSON string.
                List<ChatMsgTableEntity> entities =
                    getDao().getMessagesBefore(host, target, conversationType, next, 30);
                List<String> data = new ArrayList<>();
                // After the loop, maxVersion holds the smallest versionId in the page, and maxTime
                // holds the earliest createTime among rows with that version. Example: versions 9,
                // 7, 7 with times 50, 40, 30 end at maxVersion 7 and maxTime 30. For an empty page
                // both stay Long.MAX_VALUE, but then the follow-up query below is not run.
                long maxVersion = Long.MAX_VALUE;
                long maxTime = Long.MAX_VALUE;
                for (ChatMsgTableEntity e : entities) {
                    data.add(e.originDataString);
                    long v = e.versionId;
                    if (v < maxVersion) {
                        maxVersion = v;
                        maxTime = e.createTime;
                    } else if (v == maxVersion) {
                        long t = e.createTime;
                        if (t < maxTime) {
                            maxTime = t;
                        }
                    }
                }
                // Only a full page of 30 rows triggers the extra query keyed on that lowest
                // version and its earliest time. Its strings are appended, so data can end up with
                // more than 30 entries.
                if (entities.size() == 30) {
                    List<String> more = getDao().getMessageOriginData(host, target, conversationType, maxVersion, maxTime);
                    data.addAll(more);
                }

                // Strings that do not parse into clazz are dropped. The merged list is then sorted
                // by ascending createTime, so the order of the two queries does not decide the
                // output order.
                List<T> items = MessageConverter.parseMessageStrings(data, clazz);
                MessageConverter.sortMessagesByCreateTime(items);
                return items;
            }
        });
    }

    /**
     * Turns typed conversations into table rows and inserts them. The Boolean check returns false
     * for a null or empty list. The Throwable callback only prints the stack trace.
     */
    public <T extends NWConversationEntity<?>> void saveConversations(List<T> items) {
        d_2.a(items).b(a_2.d()).b(new p_2<List<T>, Boolean>() {
            @Override
            public Boolean call(List<T> items) {
                return items != null && !items.isEmpty();
            }
        }).e(new p_2<List<T>, List<ConversationTableEntity>>() {
            @Override
            public List<ConversationTableEntity> call(List<T> conversationItems) {
                List<ConversationTableEntity> items =
                    MessageConverter.toConversationTables(conversationItems);
                return items;
            }
        }).a(new b<List<ConversationTableEntity>>() {
            @Override
            public void call(List<ConversationTableEntity> items) {
                getDao().insertConversations(items);
            }
        }, new b<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Same flow as saveConversations, but it takes rows already in table form, so there is no
     * conversion step.
     */
    public void saveConversationEntities(List<ConversationTableEntity> entities) {
        d_2.a(entities).b(a_2.d()).b(new p_2<List<ConversationTableEntity>, Boolean>() {
            @Override
            public Boolean call(List<ConversationTableEntity> chatTableEntities) {
                return chatTableEntities != null && !chatTableEntities.isEmpty();
            }
        }).a(new b<List<ConversationTableEntity>>() {
            @Override
            public void call(final List<ConversationTableEntity> items) {
                getDao().insertConversations(items);
            }
        }, new b<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Inserts only when the list is non-null and non-empty. The callback returns true in every
     * case, so the Boolean does not say whether any rows were written.
     */
    public d_2<Boolean> saveMessages(List<ChatMsgTableEntity> entities) {
        return d_2.a(entities).b(a_2.d()).e(new p_2<List<ChatMsgTableEntity>, Boolean>() {
            @Override
            public Boolean call(List<ChatMsgTableEntity> chatMsgs) {
                if (chatMsgs != null && !chatMsgs.isEmpty()) {
                    getDao().insertMessages(chatMsgs);
                }
                return true;
            }
        });
    }

    /**
     * 未读数
     */
    public d_2<Long> getUnreadCount(final long host, final long target, final int conversationType) {
        // The seed 0 only starts the chain and is ignored. The Long returned is whatever
        // getMinMessageVersion gives for this host, target and conversation type.
        return d_2.a(0)
            .b(a_2.d())
            .e(new p_2<Object, Long>() {
                @Override
                public Long call(Object o) {
                    Long unreadCount = getDao().getMinMessageVersion(host, target, conversationType);
                    return unreadCount;
                }
            });
    }

    /**
     * 总消息个数
     */
    public d_2<Long> getMessageCount(final long host, final long target, final int conversationType) {
        // The seed 0 is ignored. The value is taken as is from getMaxRemoteMessageVersion for this
        // host, target and type.
        return d_2.a(0)
            .b(a_2.d())
            .e(new p_2<Object, Long>() {
                @Override
                public Long call(Object o) {
                    Long messageCount = getDao().getMaxRemoteMessageVersion(host, target, conversationType);
                    return messageCount;
                }
            });
    }

    /**
     * 标记会话已读
     */
    public void markConversationRead(final long host, final long target, final int conversationType) {
        // The seed 0 is ignored, and c() starts the chain here. If no conversation row exists,
        // nothing is changed.
        d_2.a(0).b(a_2.d())
            .a(new b<Object>() {
                @Override
                public void call(Object o) {
                    ConversationTableEntity conversation = getDao().getConversation(host, target, conversationType);
                    if (conversation != null) {
                        conversation.unreadCount = 0;
                        // Resets the unread count in two places, the column and the unread_count
                        // key inside the stored JSON, so both agree when the JSON is later parsed
                        // into an entity. If originDataString is not valid JSON, the exception is
                        // printed and updateConversation is skipped, so the stored row keeps its
                        // old values.
                        try {
                            JSONObject json = new JSONObject(conversation.originDataString);
                            json.put("unread_count", 0);
                            conversation.originDataString = json.toString();
                            getDao().updateConversation(conversation);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).c();
    }

    /**
     * 新增消息
     *
     * @param json message json
     */
    public void saveMessageJson(final JSONObject json) {
        d_2.a(json)
            .b(a_2.d())
            .b(new p_2<JSONObject, Boolean>() {
                @Override
                public Boolean call(JSONObject jsonObject) {
                    // Tests the captured json parameter and returns false when it is null.
                    return json != null;
                }
            })
            .e(new p_2<JSONObject, ChatMsgTableEntity>() {
                @Override
                public ChatMsgTableEntity call(JSONObject jsonObject) {
                    // Converts the JSON object to text and parses that into a row. A null row is
                    // skipped at insert time.
                    ChatMsgTableEntity data = ChatMsgTableEntity.fromJson(jsonObject.toString());
                    return data;
                }
            }).a(new b<ChatMsgTableEntity>() {
            @Override
            public void call(ChatMsgTableEntity entity) {
                if (entity != null) {
                    getDao().insertMessage(entity);
                }
            }
        }).c();
    }

    /**
     * ownerId is used both as the seed and as the captured argument. The result is
     * getMaxConversationVersion for that owner.
     */
    public d_2<Long> getLastSequenceId(final long ownerId) {
        return d_2.a(ownerId).b(a_2.d()).e(new p_2<Long, Long>() {
            @Override
            public Long call(Long next) {
                return getDao().getMaxConversationVersion(ownerId);
            }
        });
    }

    /**
     * 新增消息
     */
    public void saveMessage(final NWChatMessageEntity<?> message) {
        // Converts the typed message to a table row and writes it with replaceMessage, not with
        // insertMessage as the other message writers do.
        d_2.a(message)
            .b(a_2.d())
            .e(new p_2<NWChatMessageEntity<?>, ChatMsgTableEntity>() {
                @Override
                public ChatMsgTableEntity call(NWChatMessageEntity<?> message) {
                    ChatMsgTableEntity entity = ChatMsgTableEntity.fromChatMsgEntity(message);
                    return entity;
                }
            })
            .b(new b<ChatMsgTableEntity>() {
                @Override
                public void call(ChatMsgTableEntity entity) {
                    getDao().replaceMessage(entity);
                }
            });
    }

    /**
     * 加载最近会话
     *
     * @param host     当前用户id
     * @param position version pos
     */
    public <T extends NWConversationEntity> d_2<List<T>> loadConversations(final Class<T> clazz, final long host, final long position) {
        // Uses the same 0-to-Long.MAX_VALUE rule as loadMessages. It reads the raw JSON of up to
        // 30 conversations and drops any that fail to parse into clazz.
        return d_2.a(position).b(a_2.d()).e(new p_2<Long, Long>() {
            @Override
            public Long call(Long next) {
                long p = next == 0 ? Long.MAX_VALUE : next;
                return p;
            }
        }).e(new p_2<Long, List<T>>() {
            @Override
            public List<T> call(Long next) {
                List<String> originDatas = getDao().getRecentConversationOrigins(host, next, 30);
                List<T> items = MessageConverter.parseConversationStrings(originDatas, clazz);
                return items;
            }
        });
    }

    /**
     * 本地插入消息
     */
    public d_2<Boolean> insertMessage(final NWChatMessageEntity<?> item) {
        // Success means the DAO returned a row id above 0. An id of 0 or below gives false.
        return d_2.a(item).b(a_2.d())
            .e(new p_2<NWChatMessageEntity<?>, Boolean>() {
                @Override
                public Boolean call(NWChatMessageEntity<?> chatMessageEntity) {
                    ChatMsgTableEntity entity = ChatMsgTableEntity.fromChatMsgEntity(chatMessageEntity);
                    long id = getDao().insertMessage(entity);
                    return id > 0;
                }
            });
    }

    public void deleteConversation(final long uid) {
        // Unlike the other methods, this one calls a(a_2.d()). The callback passes uid as the host
        // argument of deleteAllByHost, and errors are only printed through the method reference.
        d_2.a(uid).a(a_2.d())
            .a(new b<Long>() {
                @Override
                public void call(Long aLong) {
                    getDao().deleteAllByHost(aLong);
                }
            }, Throwable::printStackTrace);
    }

    /**
     * Class initialization of this holder creates INSTANCE, and the JVM runs that initialization
     * only once. This makes the shared repository a single object without explicit locking.
     */
    public static class ImRepositoryHolder {
        public static final ImRepository INSTANCE = new ImRepository();

        public static ImRepository get() {
            return INSTANCE;
        }
    }
}
