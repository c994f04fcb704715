/*
 * Keeps one open chat conversation in step with local storage and the server, and sends text,
 * image and custom messages into it. setConversation records the current target, type, entity
 * class and listener. loadHistory, loadLocalMessages and the private loaders fill pages from
 * ImRepository and fall back to ChatNetHelper, with minSeqId as the paging cursor and maxSeqId as
 * the starting point for fetching newer messages. init registers a long-connection listener: each
 * push for the current conversation is saved, dispatched and pokes a 5-second DelayedAction whose
 * callback calls pollNewMessages. Each send inserts a local entity first, reports progress to a
 * SendMsgListener, and finally saves either the server's returned entity or the local one with
 * status 2.
 */
package app.im.message;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.network.api.RspNvwaDefault;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.domain.entity.RspFirstScreenEntity;
import com.obronix.common.newimcomponent.net.ChatNetHelper;
import com.obronix.common.newimcomponent.net.ImageUploadHelper;
import com.obronix.common.newimcomponent.net.error.ImDataException;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.ImageUploadRspEntity;
import com.obronix.common.newimcomponent.net.model.NWImageContent;

import app.im.ImContext;
import app.im.ImManager;
import app.im.connection.ImLongConnectionManager;
import app.chat.db.ImRepository;
import app.debounce.DelayedAction;
import app.im.codec.MessageConverter;
import app.im.paging.MessageBatch;
import app.im.paging.PageResponse;
import app.util.CollectionUtils2;
import app.util.UriPathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import m.n.b;
import m.n.p_2;

import org.json.JSONObject;

/**
 * Holds the state of one conversation at a time in plain fields. The loaders, the poll chain, the
 * send chains and the long-connection listener all read or write targetId, conversationType,
 * minSeqId, maxSeqId and hasMore, so changing one field's meaning affects all of them.
 */
public class ImChatRepository {

    /**
     * Timer for the catch-up poll. init gives it its delay and callback, and each downstream push
     * for the current conversation pokes it.
     */
    private DelayedAction scheduler = new DelayedAction();
    /**
     * Raw-typed receiver of new messages. It only gets lists that dispatchMessages has filtered to
     * the current conversation, and reset sets it back to null.
     */
    private OnNewChatMessageListener messageListener;
    /**
     * Zero here or in targetId means there is no current conversation. The scheduler callback then
     * skips polling, and insertMessage uses these fields only when its request leaves the matching
     * value at zero.
     */
    private int conversationType;
    private long targetId;
    /**
     * Lowest message version loaded so far, as computed by MessageConverter.minMessageVersion. It
     * starts at 0 and is the cursor passed to loadMessages by loadLocalMessages and
     * loadFromServer.
     */
    private long minSeqId = 0;
    /**
     * Starting point sent to getNewMessages and the lower bound for finding already-stored message
     * ids during deduplication. loadHistory seeds it with the local message count, and the DAO's
     * highest remote version replaces it after a first-screen load or a poll.
     */
    private long maxSeqId = 0;
    /**
     * Whether the server reports older history. loadHistory sets it to true, and every successful
     * loadFromServer response overwrites it.
     */
    private boolean hasMore = false;
    /**
     * Extra value from the last load or poll request, copied into the request the scheduler builds
     * for its own polls.
     */
    private Object extra;
    /**
     * Class that scheduled polls and dispatchJsonMessage parse messages into. Only setConversation
     * assigns it, and reset leaves it unchanged.
     */
    private Class<? extends NWChatMessageEntity<?>> entityClass;

    /**
     * Sets up live updates: the poll timer's delay and callback, and a listener on the shared
     * long-connection manager. Without this call, pushes are never handled here and no scheduled
     * poll runs.
     */
    public void init() {
        // 5000 ms is the delay given to the DelayedAction used for polling.
        scheduler.setDelayMillis(5000L);
        scheduler.setCallback(() -> {
            // Skips the poll after reset or before any setConversation call, because both leave
            // targetId and conversationType at zero.
            if (conversationType != 0 && targetId != 0) {
                NWChatMessageRequest req = new NWChatMessageRequest();
                req.conversationType = conversationType;
                req.targetId = targetId;
                req.extra = extra;
                // poll=true only switches on the logging of the filtered result inside
                // pollNewMessages. Paging and dispatch work the same as for the other callers.
                pollNewMessages(req, entityClass, true);
            }
        });

        // Only these six notification types reach the handling below; any other tp from the
        // connection is ignored by this listener.
        final Set<String> names = new HashSet<>(Arrays.asList("im.n.new_msg",
                "im.n.create_group", "im.n.dismiss_group", "im.n.join_group",
                "im.n.quit_group", "im.n.kickout_group"));
        ImLongConnectionManager.getInstance().addListener(new ImLongConnectionListener() {
            @Override
            public void onNewMsg(String tp, JSONObject data) {
                // A known tp with null data is ignored, so the data.optJSONObject call below never
                // runs on null.
                if (names.contains(tp) && null != data) {
                    IKLog.i("NvwaImSdk", "ImChatRepository, 收到IM下行，tp: " + tp + "  bd: " + data.toString());

                    // The message body is read from the msg key. isSameConversation compares it
                    // with the current targetId and conversationType, so pushes for other chats
                    // are neither saved nor dispatched here.
                    JSONObject msgObj = data.optJSONObject("msg");
                    if (MessageConverter.isSameConversation(targetId, conversationType, msgObj)) {
                        IKLog.i("NvwaImSdk", "ImChatRepository, 属于当前会话的IM下行，tp: " + tp + "  bd: " + data.toString());
                        // Order for a matching push: poke the poll timer, save the raw JSON, then
                        // parse and dispatch. Because this save happens before any later poll,
                        // pollNewMessages can recognise the message by its id and drop the
                        // duplicate.
                        scheduler.poke();
                        ImRepository.getInstance().saveMessageJson(msgObj);
                        dispatchJsonMessage(msgObj);
                    }
                }
            }
        });
    }

    /**
     * 切换聊天会话
     */
    public <T extends NWChatMessageEntity<?>> void setConversation(long targetId,
                                                                   int conversationType,
                                                                   Class<T> entityClass,
                                                                   OnNewChatMessageListener<T> listener) {
        // Only records state. It loads nothing and resets none of minSeqId, maxSeqId, hasMore or
        // extra, so values from the previous conversation stay until a loader overwrites them.
        this.messageListener = listener;
        this.entityClass = entityClass;
        this.targetId = targetId;
        this.conversationType = conversationType;
    }

    /**
     * 加载本地消息，如果本地没有消息，则拉取网络消息
     */
    public <T extends NWChatMessageEntity<?>> void loadHistory(NWChatMessageRequest request,
                                                               Class<T> entityClass,
                                                               ChatMessageListener<T> listener) {
        // Flow: mark the conversation read, read the local message count, load the first local
        // page, then either fetch the server's first screen if the page is empty, or report the
        // page and poll for newer messages.
        long uid = ImManager.getInstance().getUid();
        // Assumes older history exists until a loadFromServer response says otherwise.
        hasMore = true;
        // Kept so that scheduled polls send the same extra as this request.
        extra = request.extra;
        // Sends the read mark with null callbacks, so its outcome is neither awaited nor reported.
        markConversationRead(request.targetId, request.conversationType);
        ImRepository.getInstance().getMessageCount(uid, request.targetId, request.conversationType)
                .d(new p_2<Long, m.d_2<List<T>>>() {
                    @Override
                    public m.d_2<List<T>> call(Long count) {
                        // The local message count is stored as maxSeqId, and pollNewMessages sends
                        // it to getNewMessages. For example, 40 cached messages means the catch-up
                        // poll starts from 40.
                        maxSeqId = count;
                        ImRepository repo = ImRepository.getInstance();
                        long uid = ImManager.getInstance().getUid();
                        // The first page is requested with 0 as the last argument, the value
                        // minSeqId starts at, instead of the current cursor.
                        return repo.loadMessages(entityClass, uid, request.targetId,
                                request.conversationType, 0);
                    }
                }).a(m.l.b.a_2.b())
                .a(new b<List<T>>() {
                    @Override
                    public void call(List<T> msgList) {
                        // An empty local result sends the request to loadFirstScreen, which
                        // reports to the same listener. No catch-up poll is started on that path.
                        if (msgList.size() == 0) {
                            loadFirstScreen(request, entityClass, listener);
                        } else {
                            // minSeqId is recomputed from this page and its previous value, so the
                            // next loadLocalMessages call continues from there.
                            minSeqId = MessageConverter.minMessageVersion(msgList, minSeqId);
                            if (null != listener) {
                                // The second argument is fixed at true here, while loadFromServer
                                // and loadLocalMessages pass hasMore.
                                listener.onSuccess(msgList, true);
                            }
                            // Polls once for messages newer than maxSeqId right after the cached
                            // page is reported, with poll logging off.
                            pollNewMessages(request, entityClass,false);
                        }
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any error in the chain is reported as code -1000 with the throwable's
                        // message, which can be null.
                        throwable.printStackTrace();
                        if (null != listener) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * 首屏消息
     */
    private <T extends NWChatMessageEntity<?>> void loadFirstScreen(NWChatMessageRequest request,
                                                                    Class<T> entityClass,
                                                                    ChatMessageListener<T> listener) {
        // Chain: fetch the first screen, report unusable responses, parse the remaining result
        // into table rows, save them, refresh maxSeqId, reload the first local page and report it.
        long uid = ImManager.getInstance().getUid();
        ChatNetHelper.getFirstScreenMessages(request.conversationType, request.targetId, request.extra)
                .a(new b<RspNvwaDefault<RspFirstScreenEntity>>() {
                    @Override
                    public void call(RspNvwaDefault<RspFirstScreenEntity> rsp) {
                        // A failed response is reported with the server's code, and a null or
                        // empty message becomes "". A successful response without a result entity
                        // gets -1000 instead.
                        if (!rsp.isSuccess && null != listener) {
                            String msg = rsp.getErrorMessage();
                            listener.onFailed(rsp.getErrorCode(), TextUtils.isEmpty(msg) ? "" : msg);
                        } else if (rsp.getResultEntity() == null) {
                            if (null != listener) {
                                listener.onFailed(-1000, "");
                            }
                        }
                    }
                }).b(new p_2<RspNvwaDefault<RspFirstScreenEntity>, Boolean>() {
            @Override
            public Boolean call(RspNvwaDefault<RspFirstScreenEntity> rsp) {
                // Returns true only for a successful response with a result entity. The mapping
                // step right after it calls getResultEntity() with no null check.
                return rsp.isSuccess && rsp.getResultEntity() != null;
            }
        }).e(new p_2<RspNvwaDefault<RspFirstScreenEntity>, RspFirstScreenEntity>() {
            @Override
            public RspFirstScreenEntity call(RspNvwaDefault<RspFirstScreenEntity> rsp) {
                return rsp.getResultEntity();
            }
        }).a(m.s.a_2.b()).e(new p_2<RspFirstScreenEntity, List<ChatMsgTableEntity>>() {
            @Override
            public List<ChatMsgTableEntity> call(RspFirstScreenEntity msgList) {
                // Turns the server's messageList into rows in the same table format that
                // loadMessages reads.
                return MessageConverter.parseChatMessageTables(msgList.messageList);
            }
        }).d(new p_2<List<ChatMsgTableEntity>, m.d_2<Boolean>>() {
            @Override
            public m.d_2<Boolean> call(List<ChatMsgTableEntity> msgList) {
                // Saves every parsed row. The next step ignores the Boolean it yields and always
                // reloads from storage.
                return ImRepository.getInstance().saveMessages(msgList);
            }
        }).d(new p_2<Boolean, m.d_2<List<T>>>() {
            @Override
            public m.d_2<List<T>> call(Boolean b) {
                // maxSeqId is read from the DAO after the save, so it holds the highest remote
                // version now stored. This replaces the count that loadHistory put there before.
                maxSeqId = ImRepository.getInstance().getDao().getMaxRemoteMessageVersion(uid, request.targetId, request.conversationType);
                ImRepository repo = ImRepository.getInstance();
                return repo.loadMessages(entityClass, uid, request.targetId,
                        request.conversationType, 0);
            }
        }).a(m.l.b.a_2.b())
                .a(new b<List<T>>() {
                    @Override
                    public void call(List<T> msgList) {

                        // A null or empty reload leaves minSeqId unchanged but is still reported
                        // as success, with true as the second argument.
                        if (null != msgList && !msgList.isEmpty()) {
                            minSeqId = MessageConverter.minMessageVersion(msgList, minSeqId);
                        }
                        if (null != listener) {
                            listener.onSuccess(msgList, true);
                        }
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (null != listener) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * 加载网络数据
     */
    private <T extends NWChatMessageEntity<?>> void loadFromServer(NWChatMessageRequest request,
                                                                   Class<T> entityClass,
                                                                   ChatMessageListener<T> listener) {
        // Fetches older history from the server: the local unread count goes with the request, the
        // returned page is parsed and saved, and storage is read again at the current minSeqId.
        long uid = ImManager.getInstance().getUid();
        ImRepository.getInstance().getUnreadCount(uid, request.targetId,
                request.conversationType).d(new p_2<Long, m.d_2<RspNvwaDefault<PageResponse>>>() {
            @Override
            public m.d_2<RspNvwaDefault<PageResponse>> call(Long uc) {
                // uc is the count from getUnreadCount and is passed straight to getHistoryMessages
                // as an argument.
                return ChatNetHelper.getHistoryMessages(request.conversationType,
                        request.targetId, uc, request.extra);
            }
        }).a(new b<RspNvwaDefault<PageResponse>>() {
            @Override
            public void call(RspNvwaDefault<PageResponse> rsp) {
                // Same reporting as loadFirstScreen, except that a missing result entity is
                // reported with a fixed internal-error text.
                if (!rsp.isSuccess && null != listener) {
                    String msg = rsp.getErrorMessage();
                    listener.onFailed(rsp.getErrorCode(), msg == null ? "" : msg);
                } else if (rsp.getResultEntity() == null) {
                    if (null != listener) {
                        listener.onFailed(-1000, "内部错误");
                    }
                }
            }
        }).b(new p_2<RspNvwaDefault<PageResponse>, Boolean>() {
            @Override
            public Boolean call(RspNvwaDefault<PageResponse> rsp) {
                // Returns true only for a successful response with a result; the mapping step
                // after it reads getResultEntity() directly.
                return rsp.isSuccess && rsp.getResultEntity() != null;
            }
        }).e(new p_2<RspNvwaDefault<PageResponse>, List<ChatMsgTableEntity>>() {
            @Override
            public List<ChatMsgTableEntity> call(RspNvwaDefault<PageResponse> rsp) {
                // hasMore is updated while parsing, before the save and reload, so the onSuccess
                // call below reports the server's latest value.
                hasMore = rsp.getResultEntity().hasMore;
                return MessageConverter.parseChatMessageTables(rsp.getResultEntity().messages);
            }
        }).d(new p_2<List<ChatMsgTableEntity>, m.d_2<Boolean>>() {
            @Override
            public m.d_2<Boolean> call(List<ChatMsgTableEntity> msgList) {
                // Persists the fetched rows so the local reload below can include them.
                return ImRepository.getInstance().saveMessages(msgList);
            }
        }).d(new p_2<Boolean, m.d_2<List<T>>>() {
            @Override
            public m.d_2<List<T>> call(Boolean b) {
                ImRepository repo = ImRepository.getInstance();
                // Reloads with minSeqId, the same cursor loadLocalMessages used, so the rows just
                // saved are read back in the same order and format as local pages.
                return repo.loadMessages(entityClass, uid, request.targetId,
                        request.conversationType, minSeqId);
            }
        }).a(m.l.b.a_2.b())
                .a(new b<List<T>>() {
                    @Override
                    public void call(List<T> msgList) {
                        // An empty page leaves minSeqId unchanged. The listener still gets the
                        // list together with hasMore, which can now be false.
                        if (!msgList.isEmpty()) {
                            minSeqId = MessageConverter.minMessageVersion(msgList, minSeqId);
                        }
                        if (null != listener) {
                            listener.onSuccess(msgList, hasMore);
                        }
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (null != listener) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    // 加载本地消息
    public <T extends NWChatMessageEntity<?>> void loadLocalMessages(NWChatMessageRequest request,
                                                                     Class<T> entityClass,
                                                                     ChatMessageListener<T> listener) {
        // Reads the next local page at minSeqId and falls back to loadFromServer when too few rows
        // are stored.
        long uid = ImManager.getInstance().getUid();
        ImRepository.getInstance().loadMessages(entityClass, uid, request.targetId,
                request.conversationType, minSeqId).a(m.l.b.a_2.b())
                .a(new b<List<T>>() {
                    @Override
                    public void call(List<T> msgList) {
                        // Fewer than 10 rows while hasMore is true hands the request to
                        // loadFromServer, and these rows are not reported directly. For example, 7
                        // rows with hasMore true go to the server, and 7 rows with hasMore false
                        // are reported as they are.
                        if (msgList.size() < 10 && hasMore) {
                            loadFromServer(request, entityClass, listener);
                        } else {
                            // Runs for any size, including an empty list once hasMore is false.
                            // The listener then gets the empty list with hasMore false.
                            minSeqId = MessageConverter.minMessageVersion(msgList, minSeqId);
                            if (null != listener) {
                                listener.onSuccess(msgList, hasMore);
                            }
                        }
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (null != listener) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    // 按序列，版本号拉取新的消息
    private <T extends NWChatMessageEntity<?>> void pollNewMessages(NWChatMessageRequest request,
                                                                    Class<T> entityClass,
                                                                    boolean poll) {
        // Stores extra so the scheduler's next self-built request carries the same value.
        extra = request.extra;
        long uid = ImManager.getInstance().getUid();
        // Asks the server for messages after maxSeqId, using the value as it stands when this call
        // is made.
        ChatNetHelper.getNewMessages(request.conversationType, request.targetId, maxSeqId, request.extra)
                .b(new p_2<RspNvwaDefault<PageResponse>, Boolean>() {
                    @Override
                    public Boolean call(RspNvwaDefault<PageResponse> rsp) {
                        // Returns true only for a successful response with a result; the mapping
                        // step below reads getResultEntity().messages directly.
                        return rsp.isSuccess && rsp.getResultEntity() != null;
                    }
                }).a(m.s.a_2.d())
                .e(new p_2<RspNvwaDefault<PageResponse>, MessageBatch<T>>() {
                    @Override
                    public MessageBatch<T> call(RspNvwaDefault<PageResponse> rsp) {
                        List<ChatMsgTableEntity> messages =
                                MessageConverter.parseChatMessageTables(rsp.getResultEntity()
                                        .messages);
                        // count is the raw number of messages the server returned, taken before
                        // duplicates are removed. This raw count, not the deduplicated one,
                        // decides whether to poll again.
                        int count = messages.size();
                        if (count > 0) {
                            // Message ids the DAO returns for versions after maxSeqId. Any server
                            // message whose id is among them is removed, which drops rows already
                            // saved by the push listener or an earlier poll.
                            List<String> ids = ImRepository.getInstance().getDao()
                                    .getMessageIdsAfterVersion(uid, request.targetId,
                                            request.conversationType, maxSeqId);
                            //去重
                            Set<String> hash = new HashSet<>(ids);
                            for (Iterator<ChatMsgTableEntity> itr = messages.iterator();
                                 itr.hasNext(); ) {
                                if (hash.contains(itr.next().messageId)) {
                                    itr.remove(); //如果包含就移除
                                }
                            }
                        }
                        if (!messages.isEmpty()) {
                            // The remaining messages are sorted by creation time and saved
                            // together. The save is skipped when deduplication left nothing.
                            MessageConverter.sortChatMsgsByCreateTime(messages);
                            ImRepository.getInstance().getDao().saveMessages(messages);
                        }
                        // maxSeqId is refreshed from the DAO even when nothing was saved, so rows
                        // stored by other paths, such as push saves, can move it forward too.
                        maxSeqId = ImRepository.getInstance().getDao()
                                .getMaxRemoteMessageVersion(uid, request.targetId, request.conversationType);
                        // Only the deduplicated messages are converted into entityClass and
                        // dispatched.
                        List<T> converted = MessageConverter.parseMessages(messages, entityClass);
                        if (poll) {
                            IKLog.i("NvwaImSdk", "ImChatRepository, 长链接定时，拉取新增，过滤后的结果，数据: " + NwGson.get().toJson(converted));
                        }
                        // Carries the converted items together with the raw count taken before
                        // deduplication.
                        return new MessageBatch<>(converted, count);
                    }
                }).a(m.l.b.a_2.b())
                .a(new b<MessageBatch<T>>() {
                    @Override
                    public void call(MessageBatch<T> mb) {
                        // dispatchMessages filters again by the current conversation fields, which
                        // may have changed since this poll started.
                        dispatchMessages(mb.items);
                        // A raw batch of 15 or more triggers another poll from the refreshed
                        // maxSeqId, with poll logging off. For example, 20 returned with 5
                        // duplicates dispatches 15 and polls again, while 14 returned stops.
                        if (mb.count >= 15) {
                            pollNewMessages(request, entityClass,false);
                        }
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Poll errors are only printed; no listener is told about them.
                        throwable.printStackTrace();
                    }
                });
    }

    /**
     * 重置
     */
    public void reset() {
        // Clears the listener and the conversation, so the scheduler callback skips polling and
        // dispatchMessages delivers nothing. minSeqId, maxSeqId, hasMore, extra and entityClass
        // keep their values.
        messageListener = null;
        conversationType = 0;
        targetId = 0;
    }

    private void closeClient() {
        // Runs after every successful send. It delegates to closeClient on the heartbeat object
        // held by ImManager.
        ImManager.getInstance().heartbeat.closeClient();
    }

    /**
     * 发私聊文本消息
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateText(NWSendPrivateTextMsgRequest request,
                                                                   Class<T> entityClass,
                                                                   SendMsgListener<T> listener) {
        // A new message uses the current time in milliseconds as its sequence id. Private sends
        // use conversation type 1 and the receiver's uid as the target, so receiverInfo must not
        // be null.
        long seq = System.currentTimeMillis();
        sendTextMessage(request.content, request.receiverInfo.uid, 1, seq,
                request.extra, request.senderInfo, request.receiverInfo, entityClass, listener);
    }

    /**
     * 发私聊自定义消息
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateCustom(NWSendPrivateCustomMsgRequest<?> request,
                                                                     Class<T> entityClass,
                                                                     SendMsgListener<T> listener) {
        long seq = System.currentTimeMillis();
        // Same pattern as sendPrivateText: a time-based sequence id, type 1 and the receiver's uid
        // as target. The content object and its contentType are passed on unchanged.
        sendCustomMessage(request.content, request.contentType, request.receiverInfo.uid,
                1, seq, request.extra, request.senderInfo, request.receiverInfo,
                entityClass, listener);
    }

    /**
     * 发私聊图片消息
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateImage(NWSendPrivateImageMsgRequest request,
                                                                    Class<T> entityClass,
                                                                    SendMsgListener<T> listener) {
        long seq = System.currentTimeMillis();
        // fileUri is a string that sendImageMessage parses as a Uri and resolves to a local file
        // path before uploading.
        sendImageMessage(request.fileUri, request.receiverInfo.uid, 1,
                seq, request.extra, request.senderInfo, request.receiverInfo, entityClass,
                listener);
    }

    /**
     * 私聊重发消息
     */
    public <T extends NWChatMessageEntity<?>> void resendPrivateMessage(NWResendPrivateMsgRequest<T> request,
                                                                        SendMsgListener<T> listener) {
        // Resends use the stored entity's conversation type, target and original sequenceId
        // instead of a new time-based id, so a resend carries the same sequence id as the failed
        // attempt.
        T entity = request.msgEntity;
        int conversationType = entity.conversationType;
        long targetId = entity.targetId;
        int contentType = entity.contentType;
        BaseMessageContent content = entity.content;
        long seq = entity.sequenceId;
        // Unchecked cast: the runtime class of the stored entity decides which class the server's
        // reply is parsed into.
        Class<T> entityClass = (Class<T>) entity.getClass();
        // contentType 1 means text and 2 means image, the same values buildTextMessage and
        // buildImageMessage are given. Every other value goes through the custom path with the
        // whole content object.
        if (contentType == 1) {
            sendTextMessage(content.content, targetId, conversationType, seq,
                    request.extra, request.senderInfo, request.receiverInfo, entityClass, listener);
        } else if (contentType == 2) {
            // For images the stored content.content is used as the uri. It therefore has to be
            // something Uri.parse and UriPathResolver can turn back into an existing local file.
            sendImageMessage(content.content, targetId, conversationType, seq, request.extra,
                    request.senderInfo, request.receiverInfo, entityClass, listener);
        } else {
            sendCustomMessage(content, contentType, targetId, conversationType, seq,
                    request.extra, request.senderInfo, request.receiverInfo, entityClass, listener);
        }
    }

    /**
     * 发群文本消息
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupText(NWSendGroupTextMsgRequest request,
                                                                 Class<T> entityClass,
                                                                 SendMsgListener<T> listener) {
        long seq = System.currentTimeMillis();
        // Group sends use conversation type 2 with the group id as target, and pass null
        // receiverInfo.
        sendTextMessage(request.content, request.targetId, 2, seq,
                request.extra, request.senderInfo, null, entityClass, listener);
    }

    /**
     * 发群图片消息
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupImage(NWSendGroupImageMsgRequest request,
                                                                  Class<T> entityClass,
                                                                  SendMsgListener<T> listener) {
        long seq = System.currentTimeMillis();
        // Same as sendPrivateImage, but with type 2, the group target and no receiver.
        sendImageMessage(request.fileUri, request.targetId, 2, seq, request.extra,
                request.senderInfo, null, entityClass, listener);
    }

    /**
     * 发群自定义消息
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupCustom(NWSendGroupCustomMsgRequest<?> request,
                                                                   Class<T> entityClass,
                                                                   SendMsgListener<T> listener) {
        long seq = System.currentTimeMillis();
        // Same as sendPrivateCustom, but with type 2, the group target and no receiver.
        sendCustomMessage(request.content, request.contentType, request.targetId,
                2, seq, request.extra, request.senderInfo, null, entityClass, listener);
    }

    /**
     * 群消息重发
     */
    public <T extends NWChatMessageEntity<?>> void resendGroupMessage(NWResendGroupMsgRequest<T> request,
                                                                      SendMsgListener<T> listener) {
        // Same rebuild as resendPrivateMessage, but receiverInfo is always null here whatever the
        // stored entity holds.
        T entity = request.msgEntity;
        int conversationType = entity.conversationType;
        long targetId = entity.targetId;
        int contentType = entity.contentType;
        BaseMessageContent content = entity.content;
        long seq = entity.sequenceId;
        Class<T> entityClass = (Class<T>) entity.getClass();
        if (contentType == 1) {
            sendTextMessage(content.content, targetId, conversationType, seq, request.extra,
                    request.senderInfo, null, entityClass, listener);
        } else if (contentType == 2) {
            sendImageMessage(content.content, targetId, conversationType, seq, request.extra,
                    request.senderInfo, null, entityClass, listener);
        } else {
            sendCustomMessage(content, contentType, targetId, conversationType, seq, request.extra,
                    request.senderInfo, null, entityClass, listener);
        }
    }

    /**
     * 标记对话为已读
     */
    private void markConversationRead(long targetId, int conversationType) {
        // Builds the read-mark request and passes it to the heartbeat object with null callbacks,
        // so failures are not surfaced here.
        NWMarkConversationReadRequest req = new NWMarkConversationReadRequest();
        req.conversationType = conversationType;
        req.targetId = targetId;
        ImManager.getInstance().heartbeat.markConversationRead(req, null, null);
    }

    /**
     * 消息分发
     */
    private <T extends NWChatMessageEntity<?>> void dispatchMessages(List<T> data) {
        // Keeps only items whose targetId and conversationType equal the current fields at the
        // moment of dispatch. For example, after switching from target 5 to 8, a late poll result
        // for 5 is dropped.
        List<T> converted = CollectionUtils2.filter(data, new CollectionUtils2.Transform<T, Boolean>() {
            @Override
            public Boolean call(T item) {
                return item.targetId == targetId && item.conversationType == conversationType;
            }
        });
        // Nothing is delivered when the filter leaves no items, or after reset when
        // messageListener is null.
        if (!converted.isEmpty() && null != messageListener) {
            messageListener.onNewMessage(converted);
        }
    }

    /**
     * 插入消息
     */
    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(NWInsertMessageRequest<C> request,
                                                                                               Class<T> entityClass,
                                                                                               CommonListener<T> listener) {
        // Creates and stores a local-only message; no network request is made.
        C content = request.content;
        int contentType = request.customContentType;
        long tm = System.currentTimeMillis();
        // A zero type or target in the request falls back to the current conversation. For
        // example, with the current type 2 and target 42, a request with both set to 0 produces an
        // entity for group 42.
        int type = request.conversationType == 0 ? conversationType : request.conversationType;
        long target = request.targetId == 0 ? targetId : request.targetId;
        // The current time in milliseconds is passed to createMessageEntity as tm.
        T entity = MessageConverter.createMessageEntity(entityClass, content, contentType, type,
                target, tm);

        ImRepository.getInstance().insertMessage(entity).a(m.l.b.a_2.b())
                .a(new b<Object>() {
                    @Override
                    public void call(Object o) {
                        if (null != listener) {
                            // The listener gets the entity built above, not a copy read back from
                            // storage.
                            listener.onSuccess(entity);
                        }
                    }
                }, new b<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (null != listener) {
                            listener.onFailed(-1000, throwable.getMessage());
                        }
                    }
                });
    }

    /**
     * 发送自定义消息
     * 私聊 ===>群聊
     */
    private <T extends NWChatMessageEntity<?>, C extends BaseMessageContent> void sendCustomMessage(final C content,
                                                                                                    final int contentType,
                                                                                                    final long targetId,
                                                                                                    final int conversationType,
                                                                                                    final long sequenceId,
                                                                                                    final Object extra,
                                                                                                    final NWImSimpleUserEntity senderInfo,
                                                                                                    final NWImSimpleUserEntity receiverInfo,
                                                                                                    final Class<T> entityClass,
                                                                                                    final SendMsgListener<T> listener) {

        // Steps: insert locally, set status 1 and call onSending, send, report failed responses,
        // parse the returned JSON and save it. On an error the local entity is set to status 2,
        // reported and saved.
        final T entity = MessageConverter.createMessage(entityClass, content, contentType,
                conversationType, targetId, sequenceId);

        ImRepository.getInstance().insertMessage(entity).a(m.l.b.a_2.b())
                .d(new p_2<Object, m.d_2<RspNvwaDefault<T>>>() {
                    @Override
                    public m.d_2<RspNvwaDefault<T>> call(Object aBoolean) {
                        // Status 1 and onSending happen only after the local insert, just before
                        // the network call is made.
                        entity.status = 1;
                        if (null != listener) {
                            listener.onSending(entity);
                        }
                        return ChatNetHelper.sendCustomMessage(content, contentType, targetId, conversationType,
                                sequenceId, extra, senderInfo, receiverInfo, entityClass);
                    }
                }).a(new b<RspNvwaDefault<T>>() {
            @Override
            public void call(RspNvwaDefault<T> rsp) {
                // Failed responses set status 2, report the error with a null message turned into
                // "", and save the entity again so storage keeps the failed state.
                if (!rsp.isSuccess && null != listener) {
                    String msg = rsp.getErrorMessage();
                    entity.status = 2;
                    listener.onFailed(rsp.getErrorCode(), msg == null ? "" : msg, entity);
                    ImRepository.getInstance().saveMessage(entity);
                } else if (rsp.getRawResult() == null) {
                    if (null != listener) {
                        entity.status = 2;
                        listener.onFailed(-1000, "数据异常", entity);
                        ImRepository.getInstance().saveMessage(entity);
                    }
                }
            }
        }).b(new p_2<RspNvwaDefault<T>, Boolean>() {
            @Override
            public Boolean call(RspNvwaDefault<T> rsp) {
                // Returns true only for a successful response with a raw JSON body, which the
                // parsing step below requires.
                return rsp.isSuccess && rsp.getRawResult() != null;
            }
        }).a(m.s.a_2.b()).e(new p_2<RspNvwaDefault<T>, T>() {
            @Override
            public T call(RspNvwaDefault<T> rsp) {
                // Parses the data object of the raw JSON into entityClass. A missing data key
                // makes jobj null and toString() throw; that exception and a null parse result
                // both end as a RuntimeException with a fixed message.
                String json = rsp.getRawResult();
                try {
                    JSONObject jobj = new JSONObject(json);
                    jobj = jobj.optJSONObject("data");
                    T entity = NWChatMessageEntity.fromJson(jobj.toString(), entityClass);
                    if (entity == null) {
                        throw new ImDataException("数据异常:" + json);
                    }
                    return entity;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("NewIm", e.getMessage());
                    throw new RuntimeException("数据异常");
                }
            }
        }).a(m.l.b.a_2.b()).a(new b<T>() {
            @Override
            public void call(T resp) {
                // Saves the entity returned by the server, notifies the listener, then calls
                // closeClient.
                ImRepository.getInstance().saveMessage(resp);
                if (null != listener) {
                    listener.onSuccess(resp);
                }
                closeClient();
            }
        }, new b<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // The error handler sets status 2 on the original local entity and saves it
                // whether or not a listener was given.
                entity.status = 2;
                if (null != listener) {
                    listener.onFailed(-1000, throwable.getMessage(), entity);
                }
                ImRepository.getInstance().saveMessage(entity);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 发送图片消息
     * 私聊 ===>群聊
     */
    private <T extends NWChatMessageEntity<?>> void sendImageMessage(final String uri,
                                                                     final long targetId,
                                                                     final int conversationType,
                                                                     final long sequenceId,
                                                                     final Object extra,
                                                                     final NWImSimpleUserEntity senderInfo,
                                                                     final NWImSimpleUserEntity receiverInfo,
                                                                     final Class<T> entityClass,
                                                                     final SendMsgListener<T> listener) {


        final String path = UriPathResolver.getPath(ImContext.getContext(),
                Uri.parse(uri));
        final String picUrl = "file://" + path;

        // 读取图片宽高
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight. These values
        // go into the local entity and later into the NWImageContent that is sent.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options); // 这里的bitmap是个空

        // contentType 2 marks the entity as an image, the value the resend methods check for.
        final T entity = MessageConverter.buildImageMessage(entityClass, picUrl, options.outWidth,
                options.outHeight, 2, conversationType, targetId, sequenceId);

        ImRepository.getInstance().insertMessage(entity)
                .a(m.l.b.a_2.b()).b(new p_2<Boolean, Boolean>() {
            @Override
            public Boolean call(Boolean aBoolean) {
                // Validation runs after the local insert, so a missing file still leaves a stored
                // entity, which is set to status 2 and reported with code -1. In that case the
                // step returns false.
                boolean legal = !TextUtils.isEmpty(path) && new File(path).exists();
                if (!legal) {
                    entity.status = 2;
                    ImRepository.getInstance().saveMessage(entity);
                    if (null != listener) {
                        listener.onFailed(-1, "图片路径错误，或者无法解析图片路径，" + uri, entity);
                    }
                } else {
                    // The image-type check runs only when the path is non-empty and the file
                    // exists; a non-image file is reported and saved in the same way.
                    legal = UriPathResolver.isImageFile(path);
                    if (!legal) {
                        entity.status = 2;
                        ImRepository.getInstance().saveMessage(entity);
                        if (null != listener) {
                            listener.onFailed(-1, "不是正确的图片文件，" + uri, entity);
                        }
                    }
                }
                // Status 1 and onSending are applied only for a valid file when a listener is
                // present.
                if (legal) {
                    if (null != listener) {
                        entity.status = 1;
                        listener.onSending(entity);
                    }
                }
                return legal;
            }
        }).d(new p_2<Boolean, m.d_2<RspNvwaDefault<ImageUploadRspEntity>>>() {
            @Override
            public m.d_2<RspNvwaDefault<ImageUploadRspEntity>> call(Boolean aBoolean) {
                // Uploads the file at the path resolved above.
                return ImageUploadHelper.uploadImage(new File(path));
            }
        }).a(new b<RspNvwaDefault<ImageUploadRspEntity>>() {
            @Override
            public void call(RspNvwaDefault<ImageUploadRspEntity> rsp) {
                // Upload failures and responses without a result or URL set status 2, are reported
                // and saved again. A missing URL is reported as an upload failure with code -1000.
                if (!rsp.isSuccess && null != listener) {
                    String msg = rsp.getErrorMessage();
                    entity.status = 2;
                    listener.onFailed(rsp.getErrorCode(), msg == null ? "" : msg, entity);
                    ImRepository.getInstance().saveMessage(entity);
                } else if (rsp.getResultEntity() == null ||
                        rsp.getResultEntity().url == null) {
                    entity.status = 2;
                    if (null != listener) {
                        listener.onFailed(-1000, "图片上传失败", entity);
                    }
                    ImRepository.getInstance().saveMessage(entity);
                }
            }
        }).b(new p_2<RspNvwaDefault<ImageUploadRspEntity>, Boolean>() {
            @Override
            public Boolean call(RspNvwaDefault<ImageUploadRspEntity> rsp) {
                // Returns true only when the upload succeeded and produced a URL, which the next
                // two steps read without further checks.
                return rsp.isSuccess && rsp.getResultEntity() != null && rsp.getResultEntity().url != null;
            }
        }).a(m.s.a_2.b()).e(new p_2<RspNvwaDefault<ImageUploadRspEntity>, ImageUploadRspEntity>() {
            @Override
            public ImageUploadRspEntity call(RspNvwaDefault<ImageUploadRspEntity> rsp) {
                return rsp.getResultEntity();
            }
        }).d(new p_2<ImageUploadRspEntity, m.d_2<RspNvwaDefault<T>>>() {
            @Override
            public m.d_2<RspNvwaDefault<T>> call(ImageUploadRspEntity rsp) {
                final NWImageContent content = new NWImageContent();
                content.content = rsp.url;
                content.width = options.outWidth;
                content.height = options.outHeight;
                return ChatNetHelper.sendImageMessage(content, targetId, conversationType,
                        sequenceId, extra, senderInfo, receiverInfo, entityClass);
            }
        }).b(new p_2<RspNvwaDefault<T>, Boolean>() {
            @Override
            public Boolean call(RspNvwaDefault<T> rsp) {
                // Send failures are reported and saved inside this predicate itself, unlike the
                // upload step, which used a separate callback first.
                if (!rsp.isSuccess && null != listener) {
                    String msg = rsp.getErrorMessage();
                    entity.status = 2;
                    listener.onFailed(rsp.getErrorCode(), msg == null ? "" : msg, entity);
                    ImRepository.getInstance().saveMessage(entity);
                }
                return rsp.isSuccess && rsp.getRawResult() != null &&
                        rsp.getRawResult() != null;
            }
        }).a(m.s.a_2.b()).e(new p_2<RspNvwaDefault<T>, T>() {
            @Override
            public T call(RspNvwaDefault<T> rsp) {
                // Same parsing as in sendCustomMessage: a missing data key or a null result
                // becomes a RuntimeException with a fixed message.
                String json = rsp.getRawResult();
                try {
                    JSONObject jobj = new JSONObject(json);
                    jobj = jobj.optJSONObject("data");
                    T entity = NWChatMessageEntity.fromJson(jobj.toString(), entityClass);
                    if (entity == null) {
                        throw new ImDataException("数据异常:" + json);
                    }
                    return entity;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("NewIm", e.getMessage());
                    throw new RuntimeException("数据异常");
                }
            }
        }).a(m.l.b.a_2.b()).a(new b<T>() {
            @Override
            public void call(T resp) {
                // On success the server's entity is saved and reported, then closeClient runs, as
                // in the other send paths.
                ImRepository.getInstance().saveMessage(resp);
                if (null != listener) {
                    listener.onSuccess(resp);
                }
                closeClient();
            }
        }, new b<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Any error in the upload or send chain sets status 2 on the local entity, reports
                // it with code -1000 and saves it.
                entity.status = 2;
                if (null != listener) {
                    listener.onFailed(-1000, throwable.getMessage(), entity);
                }
                ImRepository.getInstance().saveMessage(entity);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 发送文本消息
     * 私聊 ===>群聊
     */
    private <T extends NWChatMessageEntity<?>> void sendTextMessage(final String content,
                                                                    final long targetId,
                                                                    final int conversationType,
                                                                    final long sequenceId,
                                                                    final Object extra,
                                                                    final NWImSimpleUserEntity senderInfo,
                                                                    final NWImSimpleUserEntity receiverInfo,
                                                                    final Class<T> entityClass,
                                                                    final SendMsgListener<T> listener) {
        //保存到数据库
        final T entity = MessageConverter.buildTextMessage(entityClass, content, 1,
                conversationType, targetId, sequenceId);

        // The text entity is inserted locally before the request, so it already exists in storage
        // when onSending fires. Response handling then matches sendCustomMessage.
        ImRepository.getInstance().insertMessage(entity).a(m.l.b.a_2.b())
                .d(new p_2<Object, m.d_2<RspNvwaDefault<T>>>() {
                    @Override
                    public m.d_2<RspNvwaDefault<T>> call(Object aBoolean) {
                        // Status 1 marks the entity as sending only after the insert has
                        // completed.
                        entity.status = 1;
                        if (null != listener) {
                            listener.onSending(entity);
                        }
                        return ChatNetHelper.sendTextMessage(content, targetId, conversationType, sequenceId,
                                extra, senderInfo, receiverInfo, entityClass);
                    }
                }).a(new b<RspNvwaDefault<T>>() {
            @Override
            public void call(RspNvwaDefault<T> rsp) {
                // A failed response or a missing raw body sets status 2 and saves the entity, so a
                // failed message can later be passed to a resend method.
                if (!rsp.isSuccess && null != listener) {
                    String msg = rsp.getErrorMessage();
                    entity.status = 2;
                    listener.onFailed(rsp.getErrorCode(), msg == null ? "" : msg, entity);
                    ImRepository.getInstance().saveMessage(entity);
                } else if (rsp.getRawResult() == null) {
                    if (null != listener) {
                        entity.status = 2;
                        listener.onFailed(-1000, "数据异常", entity);
                        ImRepository.getInstance().saveMessage(entity);
                    }
                }
            }
        }).b(new p_2<RspNvwaDefault<T>, Boolean>() {
            @Override
            public Boolean call(RspNvwaDefault<T> rsp) {
                // Returns true only for a successful response with a raw body; the parsing step
                // below depends on that body.
                return rsp.isSuccess && rsp.getRawResult() != null;
            }
        }).a(m.s.a_2.b()).e(new p_2<RspNvwaDefault<T>, T>() {
            @Override
            public T call(RspNvwaDefault<T> rsp) {
                // Reads the data object from the raw body. Any parse problem ends as a
                // RuntimeException with a fixed message, which the error handler below receives.
                String json = rsp.getRawResult();
                try {
                    JSONObject jobj = new JSONObject(json);
                    jobj = jobj.optJSONObject("data");
                    T entity = NWChatMessageEntity.fromJson(jobj.toString(), entityClass);
                    if (entity == null) {
                        throw new ImDataException("数据异常:" + json);
                    }
                    return entity;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("NewIm", e.getMessage());
                    throw new RuntimeException("数据异常");
                }
            }
        }).a(m.l.b.a_2.b()).a(new b<T>() {
            @Override
            public void call(T resp) {
                // Saves the server's version of the message, reports success, then calls
                // closeClient.
                ImRepository.getInstance().saveMessage(resp);
                if (null != listener) {
                    listener.onSuccess(resp);
                }
                closeClient();
            }
        }, new b<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Sets status 2 on the original local entity, reports the error with code -1000
                // and saves the entity.
                entity.status = 2;
                if (null != listener) {
                    listener.onFailed(-1000, throwable.getMessage(), entity);
                }
                ImRepository.getInstance().saveMessage(entity);
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 解析下行数据
     */
    private void dispatchJsonMessage(JSONObject msgObj) {
        // Turns one pushed JSON object into a single-item list for dispatchMessages. Parse errors
        // are printed and the message is dropped.
        m.d_2.a(msgObj).b(m.s.a_2.b()).e(
                Object::toString)
                .e(s -> {
                    // entityClass is read when this step runs, so it uses the class from the most
                    // recent setConversation call. A null result is thrown as ImDataException.
                    NWChatMessageEntity<?> entity = NWChatMessageEntity.fromJson(s, entityClass);
                    if (entity == null) {
                        throw new ImDataException("数据异常:" + s);
                    }
                    IKLog.i("NvwaImSdk", "ImChatRepository, 长链接IM数据抛给上层，数据: " + s);
                    return entity;
                }).a(m.l.b.a_2.b())
                .a(entity -> {
                    // A single push is wrapped in a list so it goes through the same conversation
                    // filter as polled batches.
                    List<NWChatMessageEntity<?>> msgList = new ArrayList<>();
                    msgList.add(entity);
                    dispatchMessages(msgList);
                }, Throwable::printStackTrace);
    }
}
