/*
 * Keeps one open chat conversation in step between a local message database, the chat HTTP
 * endpoints and a long-connection push channel, and reports results to caller-supplied listeners.
 * Loading first syncs message-status pages, then reads a local page; when the table is empty it
 * fetches a first screen from the network, and otherwise it asks the server for anything newer
 * than the stored version. Sending writes a local placeholder row, uploads media where needed,
 * sends, then overwrites the row with the server copy or marks it failed. Pushes and a timer feed
 * requestNewMsgs, whose three-state gate merges overlapping pulls. The open conversation and the
 * paging cursors live in shared instance fields.
 */
package com.obronix.common.newimcomponent.repositry;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Consumer;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.newimcomponent.ImCenter;
import com.obronix.common.newimcomponent.ImContext;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.listener.OnClearConversationMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnDeleteMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnMsgStatusListListener;
import com.obronix.common.newimcomponent.api.listener.OnMsgStatusListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnRecallListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;
import com.obronix.common.newimcomponent.api.model.NWRspClearConversationMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWClearConversationMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWRecallMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupVoiceMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateVoiceMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendTextAtMsgRequest;
import com.obronix.common.newimcomponent.db.ImDatabaseManager;
import com.obronix.common.newimcomponent.db.table.ChatMsgTableEntity;
import com.obronix.common.newimcomponent.db.table.MsgStatusTableEntity;
import com.obronix.common.newimcomponent.domain.entity.ListUniqWrapper;
import com.obronix.common.newimcomponent.domain.entity.RspBaseEntity;
import com.obronix.common.newimcomponent.domain.entity.RspFirstScreenEntity;
import com.obronix.common.newimcomponent.domain.entity.RspMsgListEntity;
import com.obronix.common.newimcomponent.domain.entity.RspMsgStatusListEntity;
import com.obronix.common.newimcomponent.domain.utils.ImDataUtil;
import com.obronix.common.newimcomponent.domain.utils.VerifyDataUtil;
import com.obronix.common.newimcomponent.net.ChatNetHelper;
import com.obronix.common.newimcomponent.net.ConversationNetHelper;
import com.obronix.common.newimcomponent.net.ImLongConnectManager;
import com.obronix.common.newimcomponent.net.ImageUploadHelper;
import com.obronix.common.newimcomponent.net.VoiceUploadHelper;
import com.obronix.common.newimcomponent.net.error.ImDataException;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.net.model.ImageUploadRspEntity;
import com.obronix.common.newimcomponent.net.model.NWAtContent;
import com.obronix.common.newimcomponent.net.model.NWImageContent;
import com.obronix.common.newimcomponent.net.model.NWVoiceContent;
import com.obronix.common.newimcomponent.net.model.VoiceUploadRspEntity;
import com.obronix.common.newimcomponent.repositry.chat.FetchTimer;
import com.obronix.common.newimcomponent.util.FileHelper;
import com.obronix.common.newimcomponent.util.ListUtils;
import com.obronix.common.newimcomponent.util.SequenceID;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

/**
 * 聊天数据仓库
 */
public class ImChatRepository {
    /** 每页的条数 **/
    public static final int PAGE_SIZE = 30;
    /** 本地数据不足十条，则从网络请求 **/
    private static final int MIN_VALID_COUNT = 10;

    /** 监听会话新消息 **/
    private OnNewChatMessageListener onNewChatMessageListener;
    /** 监听消息状态**/
    private OnMsgStatusListener onMsgStatusListener;
    /** 消息对象的具体类型 **/
    private Class<? extends NWChatMessageEntity<?>> msgItemClazz;
    /** 当前聊天对象类型 **/
    public int currentConversationType;
    /** 当前聊天对象Id **/
    public long currentTargetId;
    /** 请求中的业务透传参数 **/
    private Object bizExtra;

    /** 定时拉取新增的定时器 */
    private FetchTimer fetchTimer = new FetchTimer();
    /** 从数据库拉取分页消息时，下一页的起始位置, 0表示第一页 */
    private long nextPageVersionId = 0;
    /** 请求新增时使用的最新versionId **/
    private long fetchNewVersionId = 0;
    /** 上次请求新增时使用的versionId **/
    private long lastNewVersionId = 0;
    /** 标识网络请求是否还有下一页历史消息 */
    private boolean hasMoreOnNet = false;
    /** 请求新增的状态：空闲/进行中/需要重新请求 */
    private int requestNewState = 1;
    /** 请求消息状态的状态：空闲/进行中/需要重新请求 */
    private int requestMsgStatusState = 1;
    /** 标识消息状态请求是否完成 */
    private boolean isSyncMsgStatusComplete = false;

    // 收 im 下行的 tp
    private static final Set<String> supportTpSet = new HashSet<>(Arrays.asList(
            "im.n.new_msg",
            "im.n.create_group",
            "im.n.dismiss_group",
            "im.n.join_group",
            "im.n.quit_group",
            "im.n.kickout_group",
            "im.n.msg_status"
    ));

    /**
     * 初始化定时器和监听器
     * */
    public void init() {
        // 定时器
        fetchTimer.setIntervalMs(5 * 1000);
        // Each timer tick rebuilds its request from the current conversation fields and bizExtra
        // instead of keeping an old one. After a register for another target, the next tick
        // therefore pulls for the new target without any extra setup.
        fetchTimer.setListener(() -> {
            // A zero type or zero target means no conversation is registered, because
            // unRegisterOnNewMessageListener zeroes both fields, so the tick does nothing at all.
            if (currentConversationType == 0 || currentTargetId == 0 ) {
                return;
            }
            NWChatMessageRequest request = new NWChatMessageRequest();
            request.conversationType = currentConversationType;
            request.targetId = currentTargetId;
            request.extra = bizExtra;
            IKLog.i("NWIMSDK", "定时请求新增", new Object[0]);
            // Passing true only turns on extra logging of the filtered result inside
            // requestNewMsgs. The requestNewState gate still applies, so a tick that arrives while
            // a pull is in flight only schedules one re-run.
            requestNewMsgs(request, msgItemClazz, true);
        });
        // 监听长链接
        ImLongConnectManager.getInstance().registerListener(new ImLongConnectionListener() {
            // Runs for each push delivered by the long-connection manager. Nothing in this class
            // reacts to pushes until init has registered this listener.
            @Override
            public void onNewMsg(String tp, JSONObject bd) {
                // Only tp values in supportTpSet that come with a body are handled; any other tp,
                // and any null bd, is ignored without logging.
                if (supportTpSet.contains(tp) && bd != null) {
                    IKLog.i("NWIMSDK", "ImChatRepository, 收到IM下行，tp: "+tp+"  bd: "+bd.toString(), new Object[0]);
                    // Status pushes name their conversation directly and go to
                    // longCnnRecallMsgList, which ignores conversations other than the open one
                    // and waits for the initial status sync.
                    if(tp.equals("im.n.msg_status")) {
                        try {
                            // getInt and getLong throw JSONException when a key is missing or not
                            // numeric, so a malformed status push is logged here and dropped.
                            int conversationType = bd.getInt("conv_type");
                            long targetId = bd.getLong("target_id");
                            longCnnRecallMsgList(targetId,conversationType);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            IKLog.e("NWIMSDK","conn error"+e.toString(), new Object[0]);
                        }
                    }else {
                        // All other supported tp values carry the message under msg. optJSONObject
                        // returns null when it is absent, and ImDataUtil.isCurrentConversationMsg
                        // decides whether the message goes any further.
                        JSONObject msg = bd.optJSONObject("msg");
                        if (ImDataUtil.isCurrentConversationMsg(currentTargetId, currentConversationType, msg)) {
                            IKLog.i("NWIMSDK", "ImChatRepository, 属于当前会话的IM下行，tp: "+tp+"  bd: "+bd.toString(), new Object[0]);
                            filterLongCnnMsg(msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * 端上调用，注册新消息监听器
     */
    public <T extends NWChatMessageEntity<?>> void registerOnNewMessageListener(long targetId,
                int conversationType, Class<T> msgClazz, @Nullable OnNewChatMessageListener<T> listener) {
        IKLog.i("NWIMSDK", "注册新消息回调:registerOnNewMessageListener", new Object[0]);
        // Only one listener slot exists, so registering again replaces the listener, the entity
        // class and the conversation. Nothing is fetched here; these fields are what the timer,
        // the push handler and notifyNewMessage read later.
        this.onNewChatMessageListener = listener;
        this.msgItemClazz = msgClazz;
        this.currentTargetId = targetId;
        this.currentConversationType = conversationType;
    }

    /**
     * 端上调用，反注册新消息监听器
     */
    public void unRegisterOnNewMessageListener() {
        IKLog.i("NWIMSDK", "反注册新消息回调:unRegisterOnNewMessageListener", new Object[0]);
        // Must run before the fields are cleared below: fixLostMsgOnDbFirstPage copies the target,
        // type and class into locals, and would otherwise read zeros for target and type.
        fixLostMsgOnDbFirstPage(); // 反注册回调，尝试一次修复
        // msgItemClazz and bizExtra keep their values; a later register overwrites the class, and
        // the next getChatMessageList or requestNewMsgs sets bizExtra again.
        onNewChatMessageListener = null;
        currentConversationType = 0;
        currentTargetId = 0;
    }

    /**
     * 端上调用，注册消息状态监听器
     */
    public void registerMsgStatusListener(@Nullable OnMsgStatusListener listener) {
        IKLog.i("NWIMSDK", "注册消息状态监听:registerMsgStatusListener", new Object[0]);
        // Single slot: notifyMsgStatus delivers to whichever listener was registered last, and to
        // none after unregistering.
        this.onMsgStatusListener = listener;
    }

    /**
     * 注销消息状态监听
     */
    public void unregisterMsgStatusListener() {
        IKLog.i("NWIMSDK", "反注册新消息回调:unregisterMsgStatusListener", new Object[0]);
        this.onMsgStatusListener = null;
    }

    /**
     * 端上调用，发送文本消息
     *
     * @param msgClazz 消息实例的类型
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(NWSendPrivateTextMsgRequest request,
                Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送文本消息:sendPrivateTextMessage", new Object[0]);
        // A fresh sequence id ties the local placeholder row to the server reply;
        // getSizeBeforeUniq later matches pulled copies of the same message by this id.
        long sequenceId = SequenceID.generateSequenceID();
        // Private sends use the receiver's uid as the target and conversation type 1, and pass
        // receiverInfo along so the conversation preview can be updated.
        sendTextMessage(request.content, request.receiverInfo.uid, 1, sequenceId, request.extra,
                request.senderInfo, request.receiverInfo, msgClazz, listener);
    }

    /**
     * 端上调用，发送自定义消息
     * @param msgClazz 消息实例的类型
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(NWSendPrivateCustomMsgRequest<?> request,
    Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送自定义消息:sendPrivateCustomMessage", new Object[0]);
        long sequenceId = SequenceID.generateSequenceID();
        // The custom content keeps its own contentType; sendCustomMessage stops without sending
        // when that type is not registered with BizContentTypeManager.
        sendCustomMessage(request.content, request.contentType, request.receiverInfo.uid, 1, sequenceId, request.extra,
                request.senderInfo, request.receiverInfo,msgClazz, listener);
    }

    /**
     * 端上调用，发送图片消息
     *
     * @param msgClazz 消息实例的类型
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(NWSendPrivateImageMsgRequest request,
                Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送图片消息:sendPrivateImageMessage", new Object[0]);
        long sequenceId = SequenceID.generateSequenceID();
        // fileUri is a URI string; sendImageMessage resolves it to a file path and reads the image
        // size before anything is saved.
        sendImageMessage(request.fileUri, request.extend, request.receiverInfo.uid, 1, sequenceId, request.extra,
                request.senderInfo, request.receiverInfo, msgClazz, listener);
    }

    /**
     * 端上调用，发送语音消息
     *
     * @param msgClazz 消息实例的类型
     */
    public <T extends NWChatMessageEntity<?>> void sendPrivateVoiceMessage(NWSendPrivateVoiceMsgRequest request,
                Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送语音消息:sendPrivateVoiceMessage", new Object[0]);
        long sequenceId = SequenceID.generateSequenceID();
        // duration goes unchanged into the placeholder and, after the upload, into the content
        // that is sent.
        sendVoiceMessage(request.fileUri, request.duration, request.extend, request.receiverInfo.uid, 1, sequenceId, request.extra,
                request.senderInfo, request.receiverInfo,msgClazz, listener);
    }

    /**
     * 端上调用，发送群聊文本消息
     * @param msgClazz 消息实例的类型
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(NWSendGroupTextMsgRequest request,
                Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送群聊文本消息:sendGroupTextMessage", new Object[0]);
        long sequenceId = SequenceID.generateSequenceID();
        // Group sends use the group's targetId with conversation type 2 and a null receiverInfo,
        // which is also what the conversation updates receive.
        sendTextMessage(request.content, request.targetId, 2, sequenceId, request.extra,
                request.senderInfo, null, msgClazz, listener);
    }

    /**
     * 端上调用，发送群聊图片消息
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(NWSendGroupImageMsgRequest request,
                Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送群聊图片消息:sendGroupImageMessage", new Object[0]);
        long sequenceId = SequenceID.generateSequenceID();
        // Same group pattern as the text send: type 2, group targetId, no receiver; the image is
        // resolved and uploaded by sendImageMessage.
        sendImageMessage(request.fileUri, request.extend, request.targetId, 2, sequenceId, request.extra,
                request.senderInfo, null, msgClazz, listener);
    }

    /**
     * 端上调用，发送群聊语音消息
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupVoiceMessage(NWSendGroupVoiceMsgRequest request,
                Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送群聊语音消息:sendGroupVoiceMessage", new Object[0]);
        long sequenceId = SequenceID.generateSequenceID();
        // Same group pattern for voice; duration and extend are passed through unchanged.
        sendVoiceMessage(request.fileUri, request.duration, request.extend, request.targetId, 2, sequenceId, request.extra,
                request.senderInfo, null, msgClazz, listener);
    }

    /**
     * 端上调用，发送群聊自定义消息
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(NWSendGroupCustomMsgRequest<?> request,
                Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送群聊自定义消息:sendGroupCustomMessage", new Object[0]);
        long sequenceId = SequenceID.generateSequenceID();
        // Same group pattern for custom content; registration of contentType is checked by
        // sendCustomMessage.
        sendCustomMessage(request.content, request.contentType, request.targetId, 2, sequenceId, request.extra,
                request.senderInfo, null, msgClazz, listener);
    }

    /**
     * 端上调用，发送群聊At消息
     * @param msgClazz 消息实例的类型
     */
    public <T extends NWChatMessageEntity<?>> void sendGroupTextAtMessage(NWSendTextAtMsgRequest request,
                Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "发送群聊At消息:sendGroupTextAtMessage", new Object[0]);
        long sequenceId = SequenceID.generateSequenceID();
        // remindType becomes the type field of the At content, which is sent as content type 35.
        sendTextAtMessage(request.content, request.userList, request.targetId, 2, sequenceId,
                request.remindType, request.extra, request.senderInfo, null, msgClazz, listener);
    }

    /**
     * 对外提供的私聊重发接口
     */
    public <T extends NWChatMessageEntity<?>> void resendPrivateMsg(NWResendPrivateMsgRequest<T> request,
                @Nullable SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "私聊重发消息:resendPrivateMsg", new Object[0]);
        // Resending reuses the stored entity's conversation, target and sequenceId, so the new
        // placeholder and any server reply carry the same sequence as the failed message.
        T msgItem = request.msgEntity;
        int conversationType = msgItem.conversationType;
        long targetId = msgItem.targetId;
        int customContentType = msgItem.contentType;
        long seqId = msgItem.sequenceId;
        // The runtime class of the stored entity is used as the result class, so server replies
        // are parsed into the same subclass the caller holds.
        Class<T> msgClazz = (Class<T>) msgItem.getClass();

        // Content type chooses the path: 1 text, 2 image, 3 voice. Any other type, including 35,
        // goes through sendCustomMessage here; resendGroupMsg has a separate branch for 35.
        if (customContentType == 1) {
            sendTextMessage(msgItem.content.content, targetId, conversationType, seqId, request.extra,
                    request.senderInfo, request.receiverInfo, msgClazz, listener);

        } else if (customContentType == 2) {
            NWImageContent content = (NWImageContent) msgItem.content;
            sendImageMessage(content.content, content.extend, targetId, conversationType, seqId, request.extra,
                    request.senderInfo, request.receiverInfo, msgClazz, listener);

        } else if (customContentType == 3) {
            // Voice resend rebuilds duration and extend from the stored NWVoiceContent.
            NWVoiceContent content = (NWVoiceContent) msgItem.content;
            sendVoiceMessage(content.content, content.duration, content.extend, targetId, conversationType, seqId, request.extra,
                    request.senderInfo, request.receiverInfo, msgClazz, listener);

        } else {
            sendCustomMessage(msgItem.content, customContentType, targetId, conversationType, seqId, request.extra,
                    request.senderInfo, request.receiverInfo, msgClazz, listener);
        }
    }

    /**
     * 对外提供的群聊重发接口
     */
    public <T extends NWChatMessageEntity<?>> void resendGroupMsg(NWResendGroupMsgRequest<T> request,
                @Nullable SendMsgListener<T> listener) {
        IKLog.i("NWIMSDK", "群聊重发消息：resendGroupMsg", new Object[0]);
        T msgItem = request.msgEntity;
        int conversationType = msgItem.conversationType;
        long targetId = msgItem.targetId;
        int customContentType = msgItem.contentType;
        long seqId = msgItem.sequenceId;
        Class<T> msgClazz = (Class<T>) msgItem.getClass();

        // Group resend follows the same dispatch as private resend, but always with a null
        // receiverInfo.
        if (customContentType == 1) {
            sendTextMessage(msgItem.content.content, targetId, conversationType, seqId, request.extra,
                    request.senderInfo, null, msgClazz, listener);

        } else if (customContentType == 2) {
            NWImageContent content = (NWImageContent) msgItem.content;
            sendImageMessage(content.content, content.extend, targetId, conversationType, seqId, request.extra,
                    request.senderInfo, null, msgClazz, listener);

        } else if (customContentType == 3) {
            NWVoiceContent content = (NWVoiceContent) msgItem.content;
            sendVoiceMessage(content.content, content.duration, content.extend, targetId, conversationType, seqId, request.extra,
                    request.senderInfo, null, msgClazz, listener);

        } else if (customContentType == 35) {
            // Only group resend has the At branch, rebuilding the text, user list and remind type
            // from the stored NWAtContent.
            NWAtContent content = (NWAtContent) msgItem.content;
            sendTextAtMessage(content.content, content.users, targetId, conversationType, seqId, content.type,
                    request.extra, request.senderInfo, null, msgClazz, listener);

        } else {
            sendCustomMessage(msgItem.content, customContentType, targetId, conversationType, seqId, request.extra,
                    request.senderInfo, null, msgClazz, listener);
        }
    }

    /**
     * 对外提供的本地插入消息接口
     * @param msgClazz 消息实例的类型
     */
    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(NWInsertMessageRequest<C> request,
                Class<T> msgClazz, @Nullable CommonListener<T> listener) {
        IKLog.i("NWIMSDK", "本地插入消息：insertMessage", new Object[0]);

        C content = request.content;
        int customContentType = request.customContentType;
        long localSequenceId = SequenceID.generateSequenceID();
        // Zero conversationType or targetId means the open conversation is used. Example: with
        // conversation 42 open, a request with targetId 0 is inserted into 42; with nothing open
        // both stay 0.
        int conversationType = request.conversationType == 0 ? currentConversationType : request.conversationType;
        long targetId = request.targetId == 0 ? currentTargetId : request.targetId;
        // The entity is built locally with a new sequence id and is only written to the database,
        // never sent to the server.
        final T msgEntity = ImDataUtil.generateBizInsertMsg(msgClazz, content, customContentType, conversationType, targetId, localSequenceId);
        // Only the database write is awaited. Callbacks run on the main thread, and a failed write
        // reports -1000 with the throwable's message.
        ImDatabaseManager.getInstance().saveChatMsgToDb(msgEntity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aBoolean -> {
                    if (listener != null) {
                        listener.onSuccess(msgEntity);
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                });
    }

    /**
     * Passes server status entries to the status listener, keeping those with a non-zero versionId
     * and the open conversation's type. targetId is not compared here; longCnnRecallMsgList only
     * fetches for the current target. An empty result or a missing listener means no callback.
     */
    private void notifyMsgStatus(List<NWMsgStatusEntity> statusList) {
        IKLog.i("NWIMSDK", "通知消息更新:notifyNewMessage", new Object[0]);
        List<NWMsgStatusEntity> result =
                ListUtils.filter(statusList, new ListUtils.Funcion2<NWMsgStatusEntity, Boolean>() {
                    @Override
                    public Boolean call(NWMsgStatusEntity entity) {
                        return entity.versionId != 0 && entity.conversationType == currentConversationType;
                    }
                });
        if (!result.isEmpty() && onMsgStatusListener != null) {
            onMsgStatusListener.onNewMsgStatus(result);
        }
    }

    /**
     * 同步消息状态，有更多则继续同步，完成后获取消息列表
     */
    public synchronized <T extends NWChatMessageEntity<?>> void requestMsgStatusList(long hostUid,
                NWChatMessageRequest request, Class<T> msgClazz, @Nullable ChatMessageListener<T> listener) {
        // Forces the status gate back to idle before each page, so each recursive call below
        // really issues a request instead of only marking a re-run.
        requestMsgStatusState = 1;
        getMsgStatusList(request.targetId, request.conversationType, new OnMsgStatusListListener() {
            @Override
            public void onSuccess(RxNetResponse<RspMsgStatusListEntity> response) {
                // While the server reports hasMore the method calls itself with the same
                // arguments; each page is already stored by getMsgStatusList before this callback
                // runs. Example: three status pages give three requests, followed by one message
                // list load.
                if (response.getData() != null && response.getData().hasMore) {
                    requestMsgStatusList(hostUid, request, msgClazz, listener);
                } else {
                    // Completion is flagged on success and on failure alike; from then on, status
                    // pushes for the open conversation are fetched and forwarded by
                    // longCnnRecallMsgList.
                    isSyncMsgStatusComplete = true;
                    getChatMessageList(hostUid, request, msgClazz, listener);
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMsg) {
                // A failed status sync does not block loading; messages are read with whatever
                // status rows are already stored.
                isSyncMsgStatusComplete = true;
                getChatMessageList(hostUid, request, msgClazz, listener);
            }
        });
    }

    /**
     * 长链接通知撤回消息
     * @param targetId 目标ID
     * @param conversationType 会话类型
     */
    public void longCnnRecallMsgList(long targetId, int conversationType) {
        // A true result from customDataVerify is treated as invalid input, so the push is logged
        // and ignored.
        boolean isParmError = VerifyDataUtil.customDataVerify(targetId,conversationType);
        if(isParmError){
            IKLog.e("NWIMSDK", "targetId = " + targetId + "conversationType = " + conversationType, new Object[0]);
            return;
        }
        // Status pushes are ignored before the initial sync has finished and when they concern
        // another conversation; otherwise the fetch continues from the largest stored status
        // version.
        if(isSyncMsgStatusComplete && targetId == currentTargetId && conversationType == currentConversationType) {
            getMsgStatusList(targetId, conversationType, new OnMsgStatusListListener() {
                @Override
                public void onSuccess(RxNetResponse<RspMsgStatusListEntity> response) {
                    // onSuccess is only reached after the filter in getMsgStatusList accepted a
                    // successful response with data, so getData() is non-null here.
                    notifyMsgStatus(response.getData().msgStatusList);
                }

                @Override
                public void onFailed(int errorCode, String errorMsg) {
                    IKLog.e("NWIMSDK", "longCnnRecallMsgList errorCode = "+errorCode + "errorMessage = "+errorMsg, new Object[0]);
                }
            });
        }
    }

    /**
     * 获取消息状态列表，并存入数据库
     * @param targetId 目标ID
     * @param conversationType 会话类型
     */
    private void getMsgStatusList(long targetId, int conversationType, @NonNull OnMsgStatusListListener listener) {
        // Three-state gate: 1 idle, 2 in flight, 3 in flight with another call waiting. An idle
        // call starts a fetch; a call during a fetch only sets 3, and completion then starts one
        // more fetch with the in-flight call's targetId, conversationType and listener. Calls
        // while already 3 change nothing.
        if (requestMsgStatusState == 1) { // 空闲状态
            requestMsgStatusState = 2;
            long hostId = ImCenter.getInstance().getHostUid();
            // Each fetch continues from the largest status version already stored for this
            // conversation, so only newer entries are requested.
            ImDatabaseManager.getInstance().getRecallMsgMaxVersionId(hostId,targetId, conversationType)
                    .flatMap((Func1<Long, Observable<RxNetResponse<RspMsgStatusListEntity>>>) versionId ->
                            ChatNetHelper.getMsgStatusList(targetId,versionId,conversationType))
                    .filter(new Func1<RxNetResponse<RspMsgStatusListEntity>, Boolean>() {
                        @Override
                        public Boolean call(RxNetResponse<RspMsgStatusListEntity> rspMsgStatusListEntityRxNetResponse) {
                            // A failed or empty response is reported to the listener and dropped
                            // here. Because the subscriber never sees this item, the gate has to
                            // be released in this filter, and a waiting re-run starts at once.
                            if (!rspMsgStatusListEntityRxNetResponse.isSuccess() || rspMsgStatusListEntityRxNetResponse.getData() == null) {
                                listener.onFailed(rspMsgStatusListEntityRxNetResponse.getCode(), rspMsgStatusListEntityRxNetResponse.getErrorMessage());
                                if (requestMsgStatusState == 3) {
                                    requestMsgStatusState = 1;
                                    getMsgStatusList(targetId, conversationType, listener);
                                } else if (requestMsgStatusState == 2) {
                                    requestMsgStatusState = 1;
                                }
                            }
                            return rspMsgStatusListEntityRxNetResponse.isSuccess() && rspMsgStatusListEntityRxNetResponse.getData() != null;
                        }
                    })
                    .observeOn(Schedulers.io())
                    .flatMap((Func1<RxNetResponse<RspMsgStatusListEntity>, Observable<RxNetResponse<RspMsgStatusListEntity>>>) netResponse -> {
                        List<MsgStatusTableEntity> statusList = ImDataUtil.convertToRecallMasTableList(netResponse.getData().msgStatusList,targetId);
                       return ImDatabaseManager.getInstance().insertRecallChatMsgs(statusList).map(
                                new Func1<Boolean, RxNetResponse<RspMsgStatusListEntity>>() {
                                    @Override
                                    public RxNetResponse<RspMsgStatusListEntity> call(Boolean aBoolean) {
                                        return netResponse;
                                    }
                                }
                        );
                    })
                    .subscribe(new Action1<RxNetResponse<RspMsgStatusListEntity>>() {
                        @Override
                        public void call(RxNetResponse<RspMsgStatusListEntity> rspMsgStatusListEntityRxNetResponse) {
                            // The listener is called first; then the gate is released, or, when a
                            // call arrived during the fetch (state 3), one more fetch starts.
                            listener.onSuccess(rspMsgStatusListEntityRxNetResponse);
                            if (requestMsgStatusState == 3) {
                                requestMsgStatusState = 1;
                                getMsgStatusList(targetId, conversationType, listener);
                            } else if (requestMsgStatusState == 2) {
                                requestMsgStatusState = 1;
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            // An exception anywhere in the chain releases the gate without
                            // starting a waiting re-run, and the listener receives -1000.
                            requestMsgStatusState = 1;
                            IKLog.e("NWIMSDK", "getRecallMsgList error" + throwable.toString(), new Object[0]);
                            listener.onFailed(-1000, throwable.getMessage());
                            throwable.printStackTrace();
                        }
                    });
        } else if (requestMsgStatusState == 2) { // 上一次请求中
            requestMsgStatusState = 3;
        }
    }

    /***
     * 对外提供的获取消息接口
     */
    public <T extends NWChatMessageEntity<?>> void getChatMessageList(NWChatMessageRequest request,
                Class<T> msgClazz, @Nullable ChatMessageListener<T> listener) {
        IKLog.i("NWIMSDK", "拉取首页消息：getChatMessageList", new Object[0]);
        long hostUid = ImCenter.getInstance().getHostUid();
        // Invalid input reports -1001 and stops. Valid input always syncs status pages first; the
        // message list itself is loaded from the status callback.
        boolean isParmError = VerifyDataUtil.customDataVerify(request.targetId,request.conversationType);
        if(isParmError){
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        requestMsgStatusList(hostUid,request,msgClazz,listener);
    }

    /** 同步消息状态后获取消息列表 */
    public synchronized  <T extends NWChatMessageEntity<?>> void getChatMessageList(long hostUid, NWChatMessageRequest request,
                Class<T> msgClazz, @Nullable ChatMessageListener<T> listener) {
        /** 标识网络请求是否还有下一页历史消息, 默认还有 */
        hasMoreOnNet = true;
        // bizExtra is kept for requests this class builds by itself: timer ticks and push handling
        // copy it into their requests.
        bizExtra = request.extra;
        // Opening the list marks the conversation read through the conversation manager; the
        // outcome is not awaited.
        markConversationRead(request.targetId, request.conversationType);
        // The stored fetch-new version is read first and kept in fetchNewVersionId, the baseline
        // requestNewMsgs sends to the server; page 0 is then read for display.
        ImDatabaseManager.getInstance().getFetchNewMsgVersion(hostUid, request.targetId, request.conversationType)
                .flatMap(new Func1<Long, Observable<List<T>>>() {
                    @Override
                    public Observable<List<T>> call(Long versionId) {
                        fetchNewVersionId = versionId;
                        return ImDatabaseManager.getInstance().getMessageList(msgClazz, ImCenter.getInstance().getHostUid(),
                                request.targetId, request.conversationType, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msgList -> {
                    // An empty local table means nothing is stored for this conversation yet, so
                    // the first screen comes from the network; that path does not start a
                    // new-message pull afterwards.
                    if (msgList.size() == 0) {
                        requestFirstScreen(request, msgClazz, listener);
                    } else {
                        // nextPageVersionId becomes the history cursor, derived by
                        // ImDataUtil.minMsgVersionId from this page together with the previous
                        // cursor.
                        nextPageVersionId = ImDataUtil.minMsgVersionId(msgList, nextPageVersionId);
                        if (listener != null) {
                            // true tells the caller more history may exist, matching hasMoreOnNet
                            // which was just reset to true.
                            listener.onSuccess(msgList, true);
                        }
                        // 拉取新增
                        requestNewMsgs(request, msgClazz, false);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                    IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
                });
    }

    /**
     * 对外提供的 加载历史消息 接口
     */
    public <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(NWChatMessageRequest request,
                Class<T> msgClazz, @Nullable ChatMessageListener<T> listener) {
        IKLog.i("NWIMSDK", "拉取历史消息：getChatMessageHistoryList", new Object[0]);
        long hostUid = ImCenter.getInstance().getHostUid();
        //先在本地加载历史消息
        ImDatabaseManager.getInstance().getMessageList(msgClazz, hostUid, request.targetId, request.conversationType, nextPageVersionId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msgList -> {
                    // Local rows are preferred; the network is asked only when fewer than
                    // MIN_VALID_COUNT rows came back and the server has not yet reported the end
                    // of history. Example: 7 rows with hasMoreOnNet true go to the network and are
                    // re-read after the insert; 7 rows with it false are returned as they are.
                    if (msgList.size() < MIN_VALID_COUNT && hasMoreOnNet) {
                        requestHistoryMsgsFromNet(request, msgClazz, listener);
                    } else {
                        // Only the local path moves the cursor here; the network path moves it
                        // after re-reading the page.
                        nextPageVersionId = ImDataUtil.minMsgVersionId(msgList, nextPageVersionId);
                        if (listener != null) {
                            listener.onSuccess(msgList, hasMoreOnNet);
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                    IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
                });
    }

    /**
     * 对外提供的刷新接口
     */
    public <T extends NWChatMessageEntity<?>> void requestNewMsgsByUser(NWChatMessageRequest request, Class<T> msgClazz) {
        IKLog.i("NWIMSDK", "主动拉去新增：requestNewMsgsByUser", new Object[0]);
        // false means no extra logging; the call still goes through the same gate as timer and
        // push pulls.
        requestNewMsgs(request, msgClazz, false);
    }

    /**
     * 发送文本消息
     */
    private <T extends NWChatMessageEntity<?>> void sendTextMessage(String content, long targetId,
                int conversationType, long sequenceId, Object extra, NWImSimpleUserEntity senderInfo,
                NWImSimpleUserEntity receiverInfo, Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        // The placeholder uses content type 1 and the caller's sequenceId, and is built before
        // validation because the check takes the item along with the listener.
        T fakeMsgItem = ImDataUtil.generateLocalMsgItem(msgClazz, content, 1,
                conversationType, targetId, sequenceId);

        // A true result from sendMsgParameter ends the send before anything is written or sent.
        if (VerifyDataUtil.sendMsgParameter(targetId,conversationType,listener,fakeMsgItem)) {
            return;
        }
        // Save first, send second: the placeholder row must exist so the later
        // updateLocalSendingMsg calls and the sequence-based dedup in getSizeBeforeUniq can find
        // it.
        ImDatabaseManager.getInstance().saveChatMsgToDb(fakeMsgItem)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, Observable<RxNetResponse<T>>>() {
                    @Override
                    public Observable<RxNetResponse<T>> call(Object aBoolean) {
                        // This step runs on the main thread: the conversation preview shows
                        // sending, status 1 is set on the placeholder and onSending fires before
                        // the network call starts.
                        updateSendingConversation(fakeMsgItem,senderInfo, receiverInfo);
                        fakeMsgItem.status = 1;
                        if (listener != null) {
                            listener.onSending(fakeMsgItem);
                        }
                        return ChatNetHelper.sendTextMessage(content, targetId, conversationType, sequenceId, extra, senderInfo,
                                receiverInfo,msgClazz);
                    }
                })
                .doOnNext(tRxNetResponse -> {
                    // With a listener present, a failed response sets status 2, reports the code,
                    // updates the stored row and the conversation preview; the filter below then
                    // drops the item.
                    if (!tRxNetResponse.isSuccess() && listener != null) {
                        String errorMsg = tRxNetResponse.getErrorMessage();
                        fakeMsgItem.status = 2;
                        listener.onFailed(tRxNetResponse.getCode(), errorMsg, fakeMsgItem);
                        ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                        updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                        IKLog.e("NWIMSDK", errorMsg, new Object[0]);
                    } else if (tRxNetResponse.getOriginStr() == null && listener != null) {
                        fakeMsgItem.status = 2;
                        listener.onFailed(-1000, "数据异常", fakeMsgItem);
                        ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                        updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                        IKLog.e("NWIMSDK", "数据异常", new Object[0]);
                    }
                })
                .filter(rspMsgItemRxNetResponse -> rspMsgItemRxNetResponse.isSuccess() &&
                        rspMsgItemRxNetResponse.getOriginStr() != null)
                .observeOn(Schedulers.computation())
                .map(new Func1<RxNetResponse<T>, T>() {
                    // Parsing the raw response into the caller's entity class runs on the
                    // computation scheduler; the result is delivered on the main thread.
                    @Override
                    public T call(RxNetResponse<T> tRxNetResponse) {
                        return ImDataUtil.getT(tRxNetResponse, msgClazz);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T entity) {
                        // sendMsgCallBack makes the final success or failure decision from the
                        // parsed server entity.
                        sendMsgCallBack(entity, listener, fakeMsgItem, senderInfo, receiverInfo);
                    }
                }, throwable -> {
                    // Any exception in the chain, such as a database or parsing error, sets status
                    // 2, reports -1000 and updates the row and the preview.
                    fakeMsgItem.status = 2;
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage(), fakeMsgItem);
                    }
                    ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                    updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                    throwable.printStackTrace();
                    IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
                });
    }

    /**
     * 发送图片消息
     */
    private <T extends NWChatMessageEntity<?>> void sendImageMessage(String uriStr, String extend, long targetId,
                int conversationType, long sequenceId, Object extra, NWImSimpleUserEntity senderInfo,
                NWImSimpleUserEntity receiverInfo, Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        String filePath = FileHelper.getRealPathFromUri(ImContext.getInstance().getAppContext(),
                Uri.parse(uriStr));
        String url = "file://" + filePath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the image header, filling outWidth and
        // outHeight without allocating pixels; these sizes go into the placeholder and later into
        // the sent content.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        T fakeMsgItem = ImDataUtil.generateLocalImageMsg(msgClazz, url, extend, options.outWidth, options.outHeight,
                2, conversationType, targetId, sequenceId);

        // A true result from sendMsgParameter ends the send before any row is written or file is
        // uploaded.
        if (VerifyDataUtil.sendMsgParameter(targetId,conversationType,listener,fakeMsgItem)) {
            return;
        }
        ImDatabaseManager.getInstance().saveChatMsgToDb(fakeMsgItem)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(aBoolean -> {
                    updateSendingConversation(fakeMsgItem,senderInfo, receiverInfo);
                    boolean containImage = false;

                    // File checks run after the placeholder is saved, so a bad input still leaves
                    // a stored row marked failed. A missing, empty or unresolvable path and a file
                    // that is not an image both set status 2.
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                        if (!FileHelper.isImageFile(filePath)) {
                            fakeMsgItem.status = 2;
                            if (listener != null) {
                                listener.onFailed(-1, "不是正确的图片文件，" + uriStr, fakeMsgItem);
                                IKLog.e("NWIMSDK", "不是正确的图片文件，" + uriStr, new Object[0]);
                            }
                        } else {
                            containImage = true;
                        }
                    } else {
                        fakeMsgItem.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1, "图片路径错误，或者无法解析图片路径，" + uriStr, fakeMsgItem);
                            IKLog.e("NWIMSDK", "图片路径错误，或者无法解析图片路径，" + uriStr, new Object[0]);
                        }
                    }
                    // onSending fires only for a usable image file, after the status is set to 1.
                    if (containImage && listener != null) {
                        fakeMsgItem.status = 1;
                        listener.onSending(fakeMsgItem);
                    }
                    // This row and preview update runs whether or not a listener is set; returning
                    // false ends the chain so no upload starts.
                    if (!containImage) {
                        ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                        updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                    }
                    return containImage;
                })
                .flatMap(new Func1<Boolean, Observable<RxNetResponse<ImageUploadRspEntity>>>() {
                    @Override
                    public Observable<RxNetResponse<ImageUploadRspEntity>> call(Boolean aBoolean) {
                        // The image is uploaded first; the message itself is sent only with the
                        // URL the upload returns.
                        return ImageUploadHelper.uploadImage(new File(filePath));
                    }
                })
                .doOnNext(new Action1<RxNetResponse<ImageUploadRspEntity>>() {
                    @Override
                    public void call(RxNetResponse<ImageUploadRspEntity> rxNetResponse) {
                        // Upload failures: a failed response with a listener, or any response
                        // without data or URL, sets status 2 and updates the row and the preview.
                        if (!rxNetResponse.isSuccess() && listener != null) {
                            String errorMsg = rxNetResponse.getErrorMessage();
                            fakeMsgItem.status = 2;
                            listener.onFailed(rxNetResponse.getCode(), errorMsg, fakeMsgItem);
                            ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                            updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                            IKLog.e("NWIMSDK", errorMsg, new Object[0]);
                        } else if (rxNetResponse.getData() == null || rxNetResponse.getData().url == null) {
                            fakeMsgItem.status = 2;
                            if (listener != null) {
                                listener.onFailed(-1000, "图片上传失败", fakeMsgItem);
                            }
                            ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                            updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                            IKLog.e("NWIMSDK", "图片上传失败", new Object[0]);
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<ImageUploadRspEntity>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<ImageUploadRspEntity> rxNetResponse) {
                        // Only an upload with a URL continues; the items handled above are dropped
                        // here.
                        return rxNetResponse.isSuccess() && rxNetResponse.getData() != null && rxNetResponse.getData().url != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<RxNetResponse<ImageUploadRspEntity>, ImageUploadRspEntity>() {
                    @Override
                    public ImageUploadRspEntity call(RxNetResponse<ImageUploadRspEntity> rxNetResponse) {
                        return rxNetResponse.getData();
                    }
                })
                .flatMap(new Func1<ImageUploadRspEntity, Observable<RxNetResponse<T>>>() {
                    @Override
                    public Observable<RxNetResponse<T>> call(ImageUploadRspEntity imageUploadRspEntity) {
                        // The sent content replaces the local file URL with the uploaded URL and
                        // keeps extend and the dimensions measured before the upload.
                        NWImageContent content = new NWImageContent();
                        content.content = imageUploadRspEntity.url;
                        content.extend = extend;
                        content.width = options.outWidth;
                        content.height = options.outHeight;
                        return ChatNetHelper.sendImageMessage(content, targetId, conversationType,
                                sequenceId, extra, senderInfo, receiverInfo, msgClazz);
                    }
                })
                .filter(tRxNetResponse -> {
                    // A null error message is replaced by an empty string before reporting; the
                    // filter then passes only successful responses with a raw body.
                    if (!tRxNetResponse.isSuccess() && listener != null) {
                        String errorMsg = tRxNetResponse.getErrorMessage();
                        fakeMsgItem.status = 2;
                        listener.onFailed(tRxNetResponse.getCode(), errorMsg == null ? "" : errorMsg, fakeMsgItem);
                        ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                        updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                        IKLog.e("NWIMSDK", errorMsg == null ? "" : errorMsg, new Object[0]);
                    }
                    return tRxNetResponse.isSuccess() && tRxNetResponse.getOriginStr() != null &&
                            tRxNetResponse.getOriginStr() != null;
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<RxNetResponse<T>, T>() {
                    @Override
                    public T call(RxNetResponse<T> tRxNetResponse) {
                        return ImDataUtil.getT(tRxNetResponse, msgClazz);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T entity) {
                        // As for text, sendMsgCallBack decides the final outcome from the parsed
                        // server copy.
                        sendMsgCallBack(entity, listener, fakeMsgItem, senderInfo, receiverInfo);
                    }
                }, throwable -> {
                    // Any exception, including one from the upload, sets status 2 and reports
                    // -1000.
                    fakeMsgItem.status = 2;
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage(), fakeMsgItem);
                    }
                    ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                    updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                    throwable.printStackTrace();
                    IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
                });
    }

    /**
     * 发送语音消息
     */
    private <T extends NWChatMessageEntity<?>> void sendVoiceMessage(String uriStr, double duration, String extend,
                long targetId, int conversationType, long sequenceId, Object extra, NWImSimpleUserEntity senderInfo,
                NWImSimpleUserEntity receiverInfo, Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        String filePath = FileHelper.getRealPathFromUri(ImContext.getInstance().getAppContext(),
                Uri.parse(uriStr));
        String url = "file://" + filePath;
        // Voice placeholders use content type 3 and carry the duration and extend given by the
        // caller.
        T fakeMsgItem = ImDataUtil.generateLocalVoiceMsg(msgClazz, url, duration,extend, 3,
                conversationType, targetId, sequenceId);
        if (VerifyDataUtil.sendMsgParameter(targetId,conversationType,listener,fakeMsgItem)) {
            return;
        }
        ImDatabaseManager.getInstance().saveChatMsgToDb(fakeMsgItem)
                .observeOn(AndroidSchedulers.mainThread())
                .filter(aBoolean -> {
                    updateSendingConversation(fakeMsgItem,senderInfo, receiverInfo);
                    boolean containVoice = false;
                    // Only existence is checked for voice files; there is no format test like the
                    // one on the image path.
                    if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                        containVoice = true;
                    } else {
                        fakeMsgItem.status = 2;
                        if (listener != null) {
                            listener.onFailed(-1, "录音路径错误，或者无法解析录音路径，" + uriStr, fakeMsgItem);
                            IKLog.e("NWIMSDK",
                                    "录音路径错误，或者无法解析录音路径，" + uriStr, new Object[0]);
                        }
                    }
                    if (containVoice && listener != null) {
                        fakeMsgItem.status = 1;
                        listener.onSending(fakeMsgItem);
                    }
                    if (!containVoice) {
                        ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                        updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                    }
                    return containVoice;
                })
                .flatMap(new Func1<Boolean, Observable<RxNetResponse<VoiceUploadRspEntity>>>() {
                    @Override
                    public Observable<RxNetResponse<VoiceUploadRspEntity>> call(Boolean aBoolean) {
                        // The text after the last dot is passed as extra upload info:
                        // /data/x/rec.aac gives aac, while a path ending in a dot or with no dot
                        // gives null.
                        String extraInfo = null;
                        int index = filePath.lastIndexOf('.');
                        if (index >= 0 && index < filePath.length() - 1) {
                            extraInfo = filePath.substring(index + 1);
                        }
                        return VoiceUploadHelper.uploadVoice(new File(filePath), extraInfo);
                    }
                })
                .doOnNext(new Action1<RxNetResponse<VoiceUploadRspEntity>>() {
                    @Override
                    public void call(RxNetResponse<VoiceUploadRspEntity> rxNetResponse) {
                        // Same upload failure handling as for images; a null error message becomes
                        // an empty string.
                        if (!rxNetResponse.isSuccess() && listener != null) {
                            String errorMsg = rxNetResponse.getErrorMessage();
                            fakeMsgItem.status = 2;
                            listener.onFailed(rxNetResponse.getCode(), errorMsg == null ? "" : errorMsg, fakeMsgItem);
                            ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                            updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                            IKLog.e("NWIMSDK", errorMsg == null ? "" : errorMsg, new Object[0]);
                        } else if (rxNetResponse.getData() == null || rxNetResponse.getData().url == null) {
                            fakeMsgItem.status = 2;
                            if (listener != null) {
                                listener.onFailed(-1000, "录音上传失败", fakeMsgItem);
                            }
                            ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                            updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                            IKLog.e("NWIMSDK", "录音上传失败", new Object[0]);
                        }
                    }
                })
                .filter(new Func1<RxNetResponse<VoiceUploadRspEntity>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<VoiceUploadRspEntity> rxNetResponse) {
                        return rxNetResponse.isSuccess() && rxNetResponse.getData() != null && rxNetResponse.getData().url != null;
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<RxNetResponse<VoiceUploadRspEntity>, VoiceUploadRspEntity>() {
                    @Override
                    public VoiceUploadRspEntity call(RxNetResponse<VoiceUploadRspEntity> rxNetResponse) {
                        return rxNetResponse.getData();
                    }
                })
                .flatMap(new Func1<VoiceUploadRspEntity, Observable<RxNetResponse<T>>>() {
                    @Override
                    public Observable<RxNetResponse<T>> call(VoiceUploadRspEntity entity) {
                        // The sent content carries the uploaded URL, the original duration and
                        // extend.
                        NWVoiceContent content = new NWVoiceContent();
                        content.content = entity.url;
                        content.duration = duration;
                        content.extend = extend;
                        return ChatNetHelper.sendVoiceMessage(content, targetId, conversationType, sequenceId, extra,
                                senderInfo, receiverInfo, msgClazz);
                    }
                })
                .filter(tRxNetResponse -> {
                    // A failed send marks the placeholder failed; only successful responses with a
                    // raw body reach parsing.
                    if (!tRxNetResponse.isSuccess() && listener != null) {
                        String errorMsg = tRxNetResponse.getErrorMessage();
                        fakeMsgItem.status = 2;
                        listener.onFailed(tRxNetResponse.getCode(), errorMsg == null ? "" : errorMsg, fakeMsgItem);
                        ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                        updateFailedConversation(fakeMsgItem, senderInfo, receiverInfo);
                        IKLog.e("NWIMSDK", errorMsg == null ? "" : errorMsg, new Object[0]);
                    }
                    return tRxNetResponse.isSuccess() && tRxNetResponse.getOriginStr() != null &&
                            tRxNetResponse.getOriginStr() != null;
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<RxNetResponse<T>, T>() {
                    @Override
                    public T call(RxNetResponse<T> tRxNetResponse) {
                        return ImDataUtil.getT(tRxNetResponse, msgClazz);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T entity) {
                        sendMsgCallBack(entity, listener, fakeMsgItem, senderInfo, receiverInfo);
                    }
                }, throwable -> {
                    fakeMsgItem.status = 2;
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage(), fakeMsgItem);
                    }
                    ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                    updateFailedConversation(fakeMsgItem, senderInfo,receiverInfo);
                    throwable.printStackTrace();
                    IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
                });
    }

    /**
     * 自定义消息
     */
    private <T extends NWChatMessageEntity<?>, C extends BaseMessageContent>  void sendCustomMessage(C content,
                int customContentType, long targetId, int conversationType, long localSequenceId, Object extraInfo,
               NWImSimpleUserEntity senderInfo, NWImSimpleUserEntity receiverInfo, Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        // Custom types must be registered with BizContentTypeManager; otherwise the send stops
        // after logging, with no placeholder, no database row and no listener callback.
        if (BizContentTypeManager.getInstance().getMsgClass(customContentType) == null) {
            IKLog.e("NWIMSDK", "⚠️⚠️⚠️⚠️⚠️⚠️⚠️请注册自定义消息类型", new Object[0]);
            return;
        }
        // The caller's content object is stored in the placeholder and later sent as is, with the
        // given custom content type.
        T fakeMsgItem = ImDataUtil.generateLocalMsgItem(msgClazz, content, customContentType, conversationType,
                targetId, localSequenceId);
        if (VerifyDataUtil.sendMsgParameter(targetId,conversationType,listener,fakeMsgItem)) {
            return;
        }
        ImDatabaseManager.getInstance().saveChatMsgToDb(fakeMsgItem)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, Observable<RxNetResponse<T>>>() {
                    @Override
                    public Observable<RxNetResponse<T>> call(Object aBoolean) {
                        // Same order as text: sending preview, status 1 and onSending before the
                        // network call.
                        updateSendingConversation(fakeMsgItem,senderInfo, receiverInfo);
                        fakeMsgItem.status = 1;
                        if (listener != null) {
                            listener.onSending(fakeMsgItem);
                        }
                        return ChatNetHelper.sendCustomMessage(content, customContentType, targetId, conversationType,
                                localSequenceId, extraInfo, senderInfo, receiverInfo, msgClazz);
                    }
                })
                .doOnNext(tRxNetResponse -> {
                    // Failure handling matches sendTextMessage: with a listener, a failed response
                    // or one without a raw body marks the placeholder failed.
                    if (!tRxNetResponse.isSuccess() && listener != null) {
                        String errorMsg = tRxNetResponse.getErrorMessage();
                        fakeMsgItem.status = 2;
                        listener.onFailed(tRxNetResponse.getCode(), errorMsg, fakeMsgItem);
                        ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                        updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                        IKLog.e("NWIMSDK", errorMsg, new Object[0]);
                    } else if (tRxNetResponse.getOriginStr() == null && listener != null) {
                        fakeMsgItem.status = 2;
                        listener.onFailed(-1000, "数据异常", fakeMsgItem);
                        ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                        updateFailedConversation(fakeMsgItem, senderInfo, receiverInfo);
                        IKLog.e("NWIMSDK", "Abnormal data", new Object[0]);
                    }
                })
                .filter(rspMsgItemRxNetResponse -> rspMsgItemRxNetResponse.isSuccess() &&
                        rspMsgItemRxNetResponse.getOriginStr() != null)
                .observeOn(Schedulers.computation())
                .map(new Func1<RxNetResponse<T>, T>() {
                    @Override
                    public T call(RxNetResponse<T> tRxNetResponse) {
                        return ImDataUtil.getT(tRxNetResponse, msgClazz);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T entity) {
                        sendMsgCallBack(entity, listener, fakeMsgItem, senderInfo, receiverInfo);
                    }
                }, throwable -> {
                    // Any exception in the chain marks the placeholder failed and reports -1000.
                    fakeMsgItem.status = 2;
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage(), fakeMsgItem);
                    }
                    ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                    updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                    throwable.printStackTrace();
                    IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
                });
    }

    /**
     * At文本消息
     */
    private <T extends NWChatMessageEntity<?>> void sendTextAtMessage(String content, List<NWImBaseUserInfoEntity> userList,
                long targetId, int conversationType, long localSequenceId, int type, Object extra,
                NWImSimpleUserEntity senderInfo, NWImSimpleUserEntity receiverInfo, Class<T> msgClazz, @Nullable SendMsgListener<T> listener) {
        // At messages use content type 35; the placeholder already holds the text, user list and
        // remind type.
        T fakeMsgItem = ImDataUtil.generateLocalAtMsg(msgClazz, content, userList, 35,
                conversationType, type, targetId, localSequenceId);
        if (VerifyDataUtil.sendMsgParameter(targetId,conversationType, listener, fakeMsgItem)) {
            return;
        }
        ImDatabaseManager.getInstance().saveChatMsgToDb(fakeMsgItem)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Func1<Object, Observable<RxNetResponse<T>>>() {
                    @Override
                    public Observable<RxNetResponse<T>> call(Object aBoolean) {
                        updateSendingConversation(fakeMsgItem,senderInfo, receiverInfo);
                        fakeMsgItem.status = 1;
                        if (listener != null) {
                            listener.onSending(fakeMsgItem);
                        }
                        // The network content is rebuilt from the raw arguments rather than taken
                        // from the placeholder.
                        NWAtContent mContent = new NWAtContent();
                        mContent.users = userList;
                        mContent.content = content;
                        mContent.type = type;
                        return ChatNetHelper.sendTextAtMessage(mContent, targetId, conversationType, localSequenceId, extra,
                                senderInfo, receiverInfo, msgClazz);
                    }
                })
                .doOnNext(tRxNetResponse -> {
                    // Same failure handling as other sends; a null error message becomes an empty
                    // string.
                    if (!tRxNetResponse.isSuccess() && listener != null) {
                        String errorMsg = tRxNetResponse.getErrorMessage();
                        fakeMsgItem.status = 2;
                        listener.onFailed(tRxNetResponse.getCode(), errorMsg == null ? "" : errorMsg, fakeMsgItem);
                        ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                        updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                        IKLog.e("NWIMSDK", errorMsg == null ? "" : errorMsg, new Object[0]);
                    } else if (tRxNetResponse.getOriginStr() == null && listener != null) {
                        fakeMsgItem.status = 2;
                        listener.onFailed(-1000, "数据异常", fakeMsgItem);
                        ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                        updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                        IKLog.e("NWIMSDK", "数据异常", new Object[0]);
                    }
                })
                .filter(rspMsgItemRxNetResponse -> rspMsgItemRxNetResponse.isSuccess() &&
                        rspMsgItemRxNetResponse.getOriginStr() != null)
                .observeOn(Schedulers.computation())
                .map(new Func1<RxNetResponse<T>, T>() {
                    @Override
                    public T call(RxNetResponse<T> tRxNetResponse) {
                        return ImDataUtil.getT(tRxNetResponse, msgClazz);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T entity) {
                        sendMsgCallBack(entity, listener, fakeMsgItem, senderInfo, receiverInfo);
                    }
                }, throwable -> {
                    // Any exception marks the placeholder failed and reports -1000.
                    fakeMsgItem.status = 2;
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage(), fakeMsgItem);
                    }
                    ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
                    updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
                    throwable.printStackTrace();
                    IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
                });
    }

    /**
     * [流程]从网络请求首屏消息，存入数据库后再从数据库读取
     * @param request 拉取消息请求
     * @param msgClazz 消息的具体类型
     */
    private <T extends NWChatMessageEntity<?>> void requestFirstScreen(NWChatMessageRequest request,
                Class<T> msgClazz, @Nullable ChatMessageListener<T> listener) {
        IKLog.i("NWIMSDK", "从网络请求首屏消息:requestFirstScreen", new Object[0]);
        long hostUid = ImCenter.getInstance().getHostUid();
        boolean isParmError = VerifyDataUtil.customDataVerify(request.targetId,request.conversationType);
        if(isParmError){
            // Invalid input reports -1001 before any request.
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        // Failures are reported in doOnNext and then filtered out; only a successful response with
        // data goes on.
        ChatNetHelper.getFistScreen(request.conversationType, request.targetId, request.extra)
                .doOnNext(rxNetResponse -> {
                    if (!rxNetResponse.isSuccess() && listener != null) {
                        String errorMsg = rxNetResponse.getErrorMessage();
                        listener.onFailed(rxNetResponse.getCode(), TextUtils.isEmpty(errorMsg)?"":errorMsg);
                        IKLog.e("NWIMSDK", errorMsg == null ? "" : errorMsg, new Object[0]);

                    } else if (rxNetResponse.getData() == null && listener != null) {
                        listener.onFailed(-1000, "");
                        IKLog.e("NWIMSDK", "Abnormal data", new Object[0]);
                    }
                })
                .filter(rxNetResponse -> rxNetResponse.isSuccess() && rxNetResponse.getData() != null)
                .map(new Func1<RxNetResponse<RspFirstScreenEntity>, RspFirstScreenEntity>() {
                    @Override
                    public RspFirstScreenEntity call(RxNetResponse<RspFirstScreenEntity> rxNetResponse) {
                        return rxNetResponse.getData();
                    }
                })
                .observeOn(Schedulers.computation())
                .map(new Func1<RspFirstScreenEntity, List<ChatMsgTableEntity>>() {
                    @Override
                    public List<ChatMsgTableEntity> call(RspFirstScreenEntity rspFirstScreenEntity) {
                        // Conversion and the insert run on the computation scheduler, away from
                        // the main thread.
                        return ImDataUtil.convertToChatTableList(rspFirstScreenEntity.messageList);
                    }
                })
                .flatMap(new Func1<List<ChatMsgTableEntity>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(List<ChatMsgTableEntity> tableEntities) {
                        return ImDatabaseManager.getInstance().insertChatMsgs(tableEntities);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<List<T>>>() {
                    @Override
                    public Observable<List<T>> call(Boolean aBoolean) {
                        // fetchNewVersionId is read directly from the DAO after the insert, so the
                        // next new-message pull starts after the newest message just stored.
                        fetchNewVersionId = ImDatabaseManager.getInstance().getDAO().
                                getFetchNewMsgVersion(hostUid, request.targetId, request.conversationType);
                        // The page shown is re-read from the database instead of taken from the
                        // response, so it has the same form as a local load.
                        return ImDatabaseManager.getInstance().getMessageList(msgClazz, hostUid,
                                request.targetId, request.conversationType, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> msgList) {
                        // An empty page leaves the cursor unchanged; the caller still gets
                        // onSuccess with true.
                        if (msgList != null && !msgList.isEmpty()) {
                            nextPageVersionId = ImDataUtil.minMsgVersionId(msgList, nextPageVersionId);
                        }
                        if (listener != null) {
                            listener.onSuccess(msgList, true);
                        }
                        // Sender info of the loaded messages goes to the user-info manager after
                        // the callback.
                        ImCenter.getInstance().userInfoManager.updateMsgUserInfos(msgList);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                    IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
                });
    }

    /**
     * [流程]请求新增消息，去重后存入数据库并通知业务层
     * @param request 拉取消息请求
     * @param msgClazz 消息的具体类型
     * @param isFromLongCnn 是否来自长链接或定时器
     */
    private synchronized <T extends NWChatMessageEntity<?>> void requestNewMsgs(NWChatMessageRequest request, Class<T> msgClazz, boolean isFromLongCnn) {
        // Pulls messages newer than fetchNewVersionId, drops those already stored, stores the rest
        // and passes them to notifyNewMessage. The lock covers the gate check and the subscribe
        // call; the chain itself runs later on other threads.
        IKLog.i("NWIMSDK", "请求新增:requestNewMsgs", new Object[0]);
        boolean isParmError = VerifyDataUtil.customDataVerify(request.targetId,request.conversationType);
        if (isParmError) {
            // Invalid input returns silently; this path has no listener to report to.
            return;
        }
        // Every pull updates bizExtra, so later timer and push requests reuse the last extra seen.
        bizExtra = request.extra;
        long hostUid = ImCenter.getInstance().getHostUid();
        // Same three-state gate as getMsgStatusList: during a pull (2) another call only sets 3,
        // and the finishing pull starts exactly one more, which uses the updated
        // fetchNewVersionId. Example: two timer ticks and a push during one pull lead to a single
        // follow-up pull.
        if (requestNewState == 1) { // 空闲状态
            requestNewState = 2;
            // fetchNewVersionId is read when the request is built; the value a finishing pull
            // writes applies to the next call.
            ChatNetHelper.requestNewChatMsgs(request.conversationType, request.targetId, fetchNewVersionId, request.extra)
                    .filter(rxNetResponse -> {
                        // On a failed or empty response the gate is released here, because the
                        // filter drops the item and the subscriber never runs; a waiting re-run
                        // starts at once.
                        if (!rxNetResponse.isSuccess() || rxNetResponse.getData() == null) {
                            String errorMsg = rxNetResponse.getErrorMessage();
                            IKLog.e("NWIMSDK", errorMsg == null ? "" : errorMsg, new Object[0]);
                            if (requestNewState == 3) {
                                requestNewState = 1;
                                requestNewMsgs(request, msgClazz, false);
                            } else if (requestNewState == 2){
                                requestNewState = 1;
                            }
                        }
                        return rxNetResponse.isSuccess() && rxNetResponse.getData() != null;
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<RxNetResponse<RspMsgListEntity>, ListUniqWrapper<T>>() {
                        @Override
                        public ListUniqWrapper<T> call(RxNetResponse<RspMsgListEntity> rspMsgListEntityRxNetResponse) {
                            List<ChatMsgTableEntity> tableEntityList = ImDataUtil.convertToChatTableList(rspMsgListEntityRxNetResponse.getData().messageList);
                            IKLog.i("NWIMSDK", "请求新增开始过滤", new Object[0]);
                            // Order matters: dedup queries stored rows newer than the current
                            // fetchNewVersionId and inserts the survivors; only then does the
                            // baseline move to the newest stored version, with the old value kept
                            // in lastNewVersionId for the follow-up check.
                            int sizeBeforeUniq = getSizeBeforeUniq(tableEntityList, hostUid, request.targetId, request.conversationType);
                            lastNewVersionId = fetchNewVersionId;
                            fetchNewVersionId = ImDatabaseManager.getInstance().getDAO().getFetchNewMsgVersion(
                                    hostUid, request.targetId, request.conversationType);
                            // Only rows that survived dedup are converted, so listeners do not
                            // receive messages that were already stored.
                            List<T> msgList = ImDataUtil.convertToChatMessages(tableEntityList, msgClazz);
                            Pair pair = ImDataUtil.gatherMsgds(msgList);
                            // Message ids gathered from the list, the pair's second value, load
                            // the stored status rows, which are merged into the entities so they
                            // carry their current status.
                            ImDataUtil.mergeInfo(null, ImDataUtil.buildMsgStatusTableEntityMap(
                                    ImDatabaseManager.getInstance().getDAO().getMsgStatusList((List) pair.second)), msgList);
                            if(isFromLongCnn){
                                IKLog.i("NWIMSDK", "ImChatRepository, 长链接定时，拉取新增，过滤后的结果，数据: "+ NwGson.get().toJson(msgList) , new Object[0]);
                            }
                            return new ListUniqWrapper<>(msgList, sizeBeforeUniq);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ListUniqWrapper<T>>() {
                        @Override
                        public void call(ListUniqWrapper<T> msgList) {
                            // notifyNewMessage is called even when dedup left nothing; it only
                            // reaches the listener when the filtered list is not empty.
                            List<T> tList = msgList.dataAfterUniq;
                            IKLog.i("NWIMSDK", "抛给业务层数据：" + NwGson.get().toJson(tList), new Object[0]);
                            notifyNewMessage(tList);
                            ImCenter.getInstance().userInfoManager.updateMsgUserInfos(tList);
                            if (requestNewState == 3) {
                                requestNewState = 1;
                                requestNewMsgs(request, msgClazz, false);
                            } else if (requestNewState == 2){
                                requestNewState = 1;
                                int uniqDataSize = msgList.sizeBeforeUniq;
                                // After a normal finish, the count left after dedup decides on a
                                // follow-up pull: at least 15 rows and a moved baseline start
                                // another. Example: 20 rows with the baseline going from 500 to
                                // 620 pull again; 20 rows with an unchanged baseline, or 10 rows,
                                // stop.
                                if (uniqDataSize >= 15 && lastNewVersionId != fetchNewVersionId) {
                                    requestNewMsgs(request, msgClazz, false);
                                }
                            }
                        }
                    }, throwable -> {
                        // An exception releases the gate but does not run a waiting re-run; the
                        // next trigger starts fresh.
                        requestNewState = 1;
                        IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
                        throwable.printStackTrace();
                    });
        } else if (requestNewState == 2) { // 上一次请求中
            requestNewState = 3;
        }
    }

    /** 过滤拿到的数据并存库，返回过滤后剩余数据的个数 */
    private synchronized int getSizeBeforeUniq(@NonNull List<ChatMsgTableEntity> tableEntityList, long hostUid, long targetId, int conversationType) {
        // Dedup against rows stored after fetchNewVersionId: an incoming row with sequenceId 0
        // matches by messageId; other rows match by sequenceId, and when the stored match has
        // messageId 0 it is overwritten with the server copy. Each matched row is removed from the
        // list.
        if (tableEntityList.size() > 0) {
            IKLog.i("NWIMSDK", "过滤前：" + NwGson.get().toJson(tableEntityList), new Object[0]);
            List<ChatMsgTableEntity> dbTableList =
                    ImDatabaseManager.getInstance().getNewChatMsgs(hostUid, targetId, conversationType, fetchNewVersionId);
            IKLog.i("NWIMSDK", "数据库消息sequenceId：" + NwGson.get().toJson(dbTableList), new Object[0]);
            Iterator<ChatMsgTableEntity> iterator = tableEntityList.iterator();
            while (iterator.hasNext()) {
                ChatMsgTableEntity tableEntity = iterator.next();
                for (ChatMsgTableEntity dbTableEntity: dbTableList) {
                    // Example: incoming messageId 100 with sequence 0 and a row with sequence 55;
                    // stored messageId 100 and a local row with sequence 55 and messageId 0. The
                    // first is dropped, the second updates the local row and is dropped, leaving
                    // 0.
                    if (tableEntity.sequenceId == 0) {
                        if (tableEntity.messageId == dbTableEntity.messageId) {
                            iterator.remove();
                        }
                    } else if (tableEntity.sequenceId == dbTableEntity.sequenceId) {
                        if (dbTableEntity.messageId == 0) {
                            ImDatabaseManager.getInstance().updateLocalSendingMsg(tableEntity);
                        }
                        iterator.remove();
                    }
                }
            }
        }
        // Survivors are sorted and inserted synchronously through the DAO; the returned number is
        // the count left after removal, which ListUniqWrapper stores.
        if (!tableEntityList.isEmpty()) {
            ImDataUtil.sortChatTable(tableEntityList);
            IKLog.i("NWIMSDK", "过滤后：" + NwGson.get().toJson(tableEntityList), new Object[0]);
            ImDatabaseManager.getInstance().getDAO().insertChatMsgs(tableEntityList);
        }
        return tableEntityList.size();
    }

    /**
     * 过滤长链接消息：数据库已存在返回true，否则插入数据库
     */
    public synchronized boolean getSizeBeforeUniq(ChatMsgTableEntity tableEntity, long hostUid, long targetId, int conversationType) {
        // Looks the row up by messageId and sequenceId together: a hit returns true and stores
        // nothing, a miss inserts the row and returns false. A null row returns false without
        // touching the database.
        if (tableEntity != null) {
            ChatMsgTableEntity dbTableEntity =
                    ImDatabaseManager.getInstance().getNewChatMsg(hostUid, targetId, conversationType, tableEntity.messageId, tableEntity.sequenceId);
            if(dbTableEntity != null){ // 数据库已存在返回true
                return true;
            }else {
                ImDatabaseManager.getInstance().getDAO().insertChatMsg(tableEntity);
            }
        }
        return false;
    }

    /**
     * [流程]从网络拉取历史消息
     */
    private <T extends NWChatMessageEntity<?>> void requestHistoryMsgsFromNet(NWChatMessageRequest request,
               Class<T> msgClazz, @Nullable ChatMessageListener<T> listener) {
        IKLog.i("NWIMSDK", "从网络请求历史:requestHistoryMsgsFromNet", new Object[0]);

        boolean isParmError = VerifyDataUtil.customDataVerify(request.targetId,request.conversationType);
        if(isParmError) {
            // Invalid input reports -1001 before any request.
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        long hostUid = ImCenter.getInstance().getHostUid();
        // History continues from the stored fetch-history version, not from the paging cursor; the
        // cursor only selects which rows are re-read after the insert.
        ImDatabaseManager.getInstance().getFetchHistoryMsgVersion(hostUid, request.targetId, request.conversationType)
                .flatMap(new Func1<Long, Observable<RxNetResponse<RspMsgListEntity>>>() {
                    @Override
                    public Observable<RxNetResponse<RspMsgListEntity>> call(Long versionId) {
                        return ChatNetHelper.getHistoryMsgs(request.conversationType, request.targetId,
                                versionId, request.extra);
                    }
                })
                .doOnNext(rxNetResponse -> {
                    // Failures are reported in doOnNext and then filtered out; a null error
                    // message becomes an empty string for the listener.
                    if (!rxNetResponse.isSuccess() && listener != null) {
                        String errorMsg = rxNetResponse.getErrorMessage();
                        listener.onFailed(rxNetResponse.getCode(), errorMsg == null ? "" : errorMsg);
                        IKLog.e("NWIMSDK", errorMsg, new Object[0]);

                    } else if (rxNetResponse.getData() == null && listener != null) {
                        listener.onFailed(-1000, "内部错误");
                        IKLog.e("NWIMSDK", "Abnormal data", new Object[0]);
                    }
                })
                .filter(rxNetResponse -> rxNetResponse.isSuccess() && rxNetResponse.getData() != null)
                .map(new Func1<RxNetResponse<RspMsgListEntity>, List<ChatMsgTableEntity>>() {
                    @Override
                    public List<ChatMsgTableEntity> call(RxNetResponse<RspMsgListEntity> rxNetResponse) {
                        // hasMoreOnNet follows each history response; once false,
                        // getChatMessageHistoryList stops asking the network until
                        // getChatMessageList sets it true again.
                        hasMoreOnNet = rxNetResponse.getData().hasMore;
                        return ImDataUtil.convertToChatTableList(rxNetResponse.getData().messageList);
                    }
                })
                .flatMap(new Func1<List<ChatMsgTableEntity>, Observable<Boolean>>() {
                    @Override
                    public Observable<Boolean> call(List<ChatMsgTableEntity> tableEntityList) {
                        return ImDatabaseManager.getInstance().insertChatMsgs(tableEntityList);
                    }
                })
                .flatMap(new Func1<Boolean, Observable<List<T>>>() {
                    @Override
                    public Observable<List<T>> call(Boolean aBoolean) {
                        // The page is read again from nextPageVersionId, so rows just inserted
                        // from the network that fall into this page are included.
                        return ImDatabaseManager.getInstance().getMessageList(msgClazz, hostUid, request.targetId,
                                request.conversationType, nextPageVersionId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<T>>() {
                    @Override
                    public void call(List<T> msgList) {
                        if (!msgList.isEmpty()) {
                            nextPageVersionId = ImDataUtil.minMsgVersionId(msgList, nextPageVersionId);
                        }
                        if (listener != null) {
                            listener.onSuccess(msgList, hasMoreOnNet);
                        }
                        ImCenter.getInstance().userInfoManager.updateMsgUserInfos(msgList);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                    IKLog.e("NWIMSDK", throwable.getMessage(), new Object[0]);
                });
    }

    /**
     * 反注册回调时，将数据库中的数据与网络对比一遍，尽量解决丢消息问题
     */
    private void fixLostMsgOnDbFirstPage() {
        // Target, type and class are copied into locals because unRegisterOnNewMessageListener
        // zeroes target and type right after this call, while the database read completes later.
        long hostUid = ImCenter.getInstance().getHostUid();
        long cid = currentTargetId;
        int type = currentConversationType;
        Class clazz = msgItemClazz;
        ImDatabaseManager.getInstance().getFetchNewMsgVersion(hostUid, cid, type)
                .filter(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long aLong) {
                        // versionId 不大于 0 表示本地无消息，不需要补偿
                        return aLong > 0;
                    }
                })
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // A null finishAction means nothing waits for the result of this repair.
                        fixLostHistoryMsgOnDb(cid, type, aLong, clazz, null);
                    }
                });
    }

    /**
     * 尝试修复最新消息里缺失的数据，将补充的数据直接回调
     * 注意：补充的数据按需返回，不保证满页
     */
    private <T extends NWChatMessageEntity<?>> void fixLostHistoryMsgOnDb(long cid, int type, long versionId,
                                @NonNull Class<T> clazz, @Nullable Consumer<List<T>> finishAction) {
        IKLog.i("NWIMSDK", "修复丢失的历史记录数据:fixLostHistoryMsgOnDb",
                new Object[0]);
        long hostUid = ImCenter.getInstance().getHostUid();
        // zip pairs the stored message ids queried with versionId and one network history page
        // requested from the same version; both must emit before the combine runs.
        Observable.zip(
                ImDatabaseManager.getInstance().getMessageIds(hostUid, cid, type, versionId),
                ChatNetHelper.getHistoryMsgs(type, cid, versionId, null),
                new Func2<List<Long>, RxNetResponse<RspMsgListEntity>, List<T>>() {
                    @Override
                    public List<T> call(List<Long> dbMsgIdList, RxNetResponse<RspMsgListEntity> rxNetResponse) {
                        List<T> msgList = new ArrayList();

                        // If the network call failed or carried no list, an empty list is returned
                        // and nothing is written.
                        if (rxNetResponse.isSuccess() && rxNetResponse.getData() != null
                                && rxNetResponse.getData().messageList != null) {
                            List<ChatMsgTableEntity> tableEntityList = ImDataUtil.convertToChatTableList(rxNetResponse.getData().messageList);
                            Iterator<ChatMsgTableEntity> iter = tableEntityList.iterator();
                            // Stored ids go into a set for quick lookups, and rows whose messageId
                            // is already stored are removed. Example: stored 10, 11 and 13 with
                            // server 10 to 13 leave only 12, which is inserted and returned.
                            Set<Long> msgIdSet = new HashSet<>(dbMsgIdList);

                            while (iter.hasNext()) {
                                // 过滤掉本地数据库，已存在的数据
                                ChatMsgTableEntity table = iter.next();
                                if (table != null && msgIdSet.contains(table.messageId)) {
                                    iter.remove();
                                }
                            }
                            if (!tableEntityList.isEmpty()) {
                                // 插入新数据
                                ImDatabaseManager.getInstance().getDAO().insertChatMsgs(tableEntityList);
                                msgList= ImDataUtil.convertToChatMessages(tableEntityList, clazz);
                            }
                        }
                        return msgList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msgs -> {
                    // Recovered rows go through notifyNewMessage, which drops any that do not
                    // belong to the conversation open at delivery time.
                    notifyNewMessage(msgs);
                    if (finishAction != null) {
                        finishAction.accept(msgs);
                    }
                }, err -> {
                    err.printStackTrace();
                    // On error finishAction still runs, with an empty list, so a caller waiting on
                    // it gets an answer either way.
                    if (finishAction != null) {
                        finishAction.accept(new ArrayList<>());
                    }
                });
    }

    /**
     * 处理属于当前会话的长链接消息
     */
    private void filterLongCnnMsg(JSONObject msg) {
        // Private chats always pull from the server instead of using the pushed body; only group
        // chats may use the body directly. Other types do nothing.
        if (currentConversationType == 1) {
            disposePrivateMsg();
        } else if (currentConversationType == 2) {
            disposeGroupMsg(msg);
        }
    }

    private void disposeGroupMsg(JSONObject msg) {
        // Runs on io, so the JSON checks and database reads happen off the main thread.
        Observable.just(msg).subscribeOn(Schedulers.io())
                .filter(new Func1<JSONObject, Boolean>() {
                    @Override
                    public Boolean call(JSONObject object) {
                        return object != null;
                    }
                })
                .doOnNext(new Action1<JSONObject>() {
                    @Override
                    public void call(JSONObject jsonObject) {
                        try {
                            // 获取消息列表中 前一条消息的信息
                            JSONObject prevMsgInfo = jsonObject.getJSONObject("prev_msg_info");
                            // Locks the repository like its synchronized methods, so this check
                            // and insert cannot interleave with getSizeBeforeUniq or the gate in
                            // requestNewMsgs.
                            synchronized (ImChatRepository.this) {
                                if (prevMsgInfo != null) {
                                    // 是否需要拉取新增
                                    long receivePrevVersionId = prevMsgInfo.getLong("version_id");
                                    long hostUid = ImCenter.getInstance().getHostUid();
                                    long storePrevVersionId = ImDatabaseManager.getInstance().getDAO().
                                            getFetchNewMsgVersion(hostUid, currentTargetId, currentConversationType);
                                    // ImDataUtil.preVersionIdCompare compares the newest stored
                                    // version with the version of the message before the pushed
                                    // one; when it returns true, a pull of new messages replaces
                                    // using the pushed body.
                                    boolean needAppend = ImDataUtil.preVersionIdCompare(storePrevVersionId, receivePrevVersionId);
                                    if (needAppend) {
                                        NWChatMessageRequest request = new NWChatMessageRequest();
                                        request.conversationType = currentConversationType;
                                        request.targetId = currentTargetId;
                                        request.extra = bizExtra;
                                        // 拉取新增消息
                                        IKLog.i("NWIMSDK", "请求新增", new Object[0]);
                                        requestNewMsgs(request, msgItemClazz, true);

                                    } else { // 长链接推送的消息，可以直接处理的情况
                                        // Otherwise the pushed body is parsed into a table row and
                                        // deduped; only a row not stored before is posted to the
                                        // listener, followed by fetchTimer.requestFetch.
                                        ChatMsgTableEntity msgTableEntity = ChatMsgTableEntity.fromJson(msg.toString());
                                        if (msgTableEntity != null) {
                                            IKLog.i("NWIMSDK", "长链接开始过滤", new Object[0]);
                                            boolean isResult = getSizeBeforeUniq(msgTableEntity, hostUid,
                                                    msgTableEntity.targetId, msgTableEntity.conversationType);
                                            if (!isResult) {
                                                // 回调获取推送消息
                                                postNewChatMsgFromLongCnnToBiz(msg);
                                                // 触发 一次拉取
                                                fetchTimer.requestFetch();
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            IKLog.e("NWIMSDK", "error = :"+e.toString(), new Object[0]);
                        }
                    }
                })
                .subscribe();
    }

    private void disposePrivateMsg() {
        // The request is built from the current fields and bizExtra; the pushed body itself is not
        // used for private chats.
        NWChatMessageRequest request = new NWChatMessageRequest();
        request.conversationType = currentConversationType;
        request.targetId = currentTargetId;
        request.extra = bizExtra;
        // 拉取新增消息
        IKLog.i("NWIMSDK", "请求新增", new Object[0]);
        requestNewMsgs(request, msgItemClazz, true);
    }

    private void postNewChatMsgFromLongCnnToBiz(JSONObject msg) {
        // Parsing into msgItemClazz runs on computation and delivery on the main thread; an
        // exception is only printed and the message is not delivered.
        Observable.just(msg).subscribeOn(Schedulers.computation())
                .map(jsonObject -> jsonObject.toString())
                .map(msgE -> {
                    if (msgE != null) {
                        NWChatMessageEntity entity = NWChatMessageEntity.fromJson(msgE, msgItemClazz);
                        IKLog.i("NWIMSDK", "ImChatRepository, 长链接IM数据抛给上层，数据: "+msgE, new Object[0]);
                        return entity;
                    }
                    throw new ImDataException("数据异常:" + msgE);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(msgE -> {
                    // Wrapped in a one-element list so it passes the same conversation filter and
                    // listener as pulled messages.
                    List msgList = new ArrayList<>(); // 抛出去，就是单个
                    msgList.add(msgE);
                    notifyNewMessage(msgList);
                    ImCenter.getInstance().userInfoManager.updateMsgUserInfos(msgList);
                }, throwable -> throwable.printStackTrace());
    }

    /**
     * 通知回话刷新
     */
    private void notifyConversationRefresh() {
        IKLog.i("NWIMSDK", "通知回话刷新:notifyConversationRefresh", new Object[0]);
        // Asks the conversation manager to refresh its list; called after a send is confirmed.
        ImCenter.getInstance().conversationManager.notifyRefreshConversationList();
    }

    /**
     * 将发送中的消息反应到会话上
     */
    private <T extends NWChatMessageEntity<?>> void updateSendingConversation(T msgItem, NWImSimpleUserEntity senderInfo,
                                                                              NWImSimpleUserEntity receiverInfo) {
        IKLog.i("NWIMSDK", "通知回话显示发送中:updateSendingConversation", new Object[0]);
        // Fire-and-forget on io: the caller continues at once, and no error handler is attached.
        Observable.just(0).subscribeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                ImCenter.getInstance().conversationManager.updateSendingConversation(msgItem, senderInfo, receiverInfo);
            }
        });
    }

    /**
     * Counterpart of updateSendingConversation for failed sends; it also runs on io without being
     * awaited.
     */
    private <T extends NWChatMessageEntity<?>> void updateFailedConversation(T msgItem, NWImSimpleUserEntity senderInfo,
                                                                             NWImSimpleUserEntity receiverInfo) {
        // 调用修改会话
        IKLog.i("NWIMSDK", "通知回话显示发送失败:updateSendingConversation", new Object[0]);
        Observable.just(0).subscribeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                ImCenter.getInstance().conversationManager.updateFailedConversation(msgItem, senderInfo, receiverInfo);
            }
        });
    }

    /**
     * 删除最新消息通知会话更新
     */
    private void updateConversationForDelMsg(boolean conversationChanged,long lastMsgVersionId, long targetId,int conversationType) {
        IKLog.i("NWIMSDK", "删除最新消息通知会话更新:updateConversationForDelMsg", new Object[0]);
        // conversationChanged and lastMsgVersionId are passed through unchanged on io, without
        // waiting for the result.
        Observable.just(0).subscribeOn(Schedulers.io()).subscribe(new Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                ImCenter.getInstance().conversationManager.updateConversationForDelMsg(conversationChanged, lastMsgVersionId, targetId, conversationType);
            }
        });
    }

    /**
     * 标记消息已读
     */
    private void markConversationRead(long targetId, int conversationType) {
        IKLog.i("NWIMSDK", "标记消息已读:markConversationRead", new Object[0]);
        NWMarkConversationReadRequest request = new NWMarkConversationReadRequest();
        request.conversationType = conversationType;
        request.targetId = targetId;
        // A null listener means the outcome of the read mark is not observed.
        ImCenter.getInstance().conversationManager.markConversationMessageRead(request, NWRspMarkConversationReadEntity.class, null);
    }

    /**
     * 消息更新回调
     */
    private <T extends NWChatMessageEntity<?>> void notifyNewMessage(List<T> msgList) {
        IKLog.i("NWIMSDK", "通知消息更新:notifyNewMessage", new Object[0]);
        List<T> result =
                ListUtils.filter(msgList, new ListUtils.Funcion2<T, Boolean>() {
                    @Override
                    public Boolean call(T entity) {
                        // Keeps only entities whose targetId and conversationType both match the
                        // open conversation. Example: with conversation 42 of type 2 open, a list
                        // with 42/2 and 7/1 delivers only the first.
                        boolean isFilter = true;
                        if (entity.targetId == currentTargetId &&
                                entity.conversationType == currentConversationType) {
                        } else {
                            // 进入的ID, 跟拿到的数据中的ID不一致
                            isFilter = false;
                        }
                        return isFilter;
                    }
                });
        if (!result.isEmpty() && onNewChatMessageListener != null) {
            onNewChatMessageListener.onNewMessage(result);
        }
    }

    /**
     * 删除单条消息
     * @param request 请求的对象
     */
    public void deleteMessage(NWDeleteMessageRequest request, @Nullable OnDeleteMessageListener listener) {
        // 调用删除消息的接口
        IKLog.i("NWIMSDK", "删除单个消息:deleteMessage", new Object[0]);
        boolean isParmError = VerifyDataUtil.customDataVerify(request.targetId,request.conversationType);
        if(isParmError) {
            // Invalid input reports -1001 before anything is deleted.
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        long hostId = ImCenter.getInstance().getHostUid();
        // 没有服务端消息ID的消息只需删除本地
        if (request.messageId == 0) {
            // For local-only rows, the largest stored sequenceId decides whether the deleted
            // message was the newest one; a null result is reported as not found.
            ImDatabaseManager.getInstance().getFetchMsgMaxSequenceId(hostId,
                    request.targetId, request.conversationType)
                    .filter(new Func1<Long, Boolean>() {
                        @Override
                        public Boolean call(Long aLong) {
                            if (aLong == null && listener != null) {
                                listener.onFailed(-1, "this message is not found");
                            }
                            return aLong != null;
                        }
                    })
                    .map(new Func1<Long, Boolean>() {
                        @Override
                        public Boolean call(Long maxSequenceId) {
                            // Deletes by messageId 0 plus sequenceId; when that sequenceId equals
                            // the maximum, the conversation preview is refreshed with the new max
                            // version. Example: max 900, deleting 900 updates the conversation,
                            // deleting 880 does not.
                            ImDatabaseManager.getInstance().getDAO().deleteMessage(request.messageId, request.sequenceId);
                            if (request.sequenceId  == maxSequenceId) {
                                long fetchMsgMaxVersionId = ImDatabaseManager.getInstance().getDAO().
                                        getFetchMsgMaxVersionId(hostId,request.targetId,request.conversationType);
                                updateConversationForDelMsg(true,fetchMsgMaxVersionId,request.targetId,request.conversationType);
                            }
                            return true;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean rspBaseEntityRxNetResponse) {
                            if(listener != null){
                                listener.onSuccess();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                            if (listener != null) {
                                listener.onFailed(-1, throwable.getMessage());
                            }
                        }
                    });
        } else {
            // Messages with a server id are deleted on the server first; the local row is removed
            // only after a successful response.
            ChatNetHelper.deleteMessage(request.targetId, request.messageId, request.conversationType, request.extra)
                    .filter(new Func1<RxNetResponse<RspBaseEntity>, Boolean>() {
                        @Override
                        public Boolean call(RxNetResponse<RspBaseEntity> rspBaseEntityRxNetResponse) {
                            if (!rspBaseEntityRxNetResponse.isSuccess() && listener != null) {
                                String errorMsg = rspBaseEntityRxNetResponse.getErrorMessage();
                                listener.onFailed(rspBaseEntityRxNetResponse.getCode(), errorMsg == null ? "" : errorMsg);
                            }
                            return rspBaseEntityRxNetResponse.isSuccess();
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Func1<RxNetResponse<RspBaseEntity>, Pair<Boolean, Long>>() {
                        @Override
                        public Pair<Boolean, Long> call(RxNetResponse<RspBaseEntity> response) {
                            // The max version before and after the local delete shows whether the
                            // newest message was removed. Example: 120 before and 118 after give
                            // (true, 118); deleting an older row leaves 120 and gives (false,
                            // 120).
                            long oldVersionId = ImDatabaseManager.getInstance().getDAO().
                                    getFetchMsgMaxVersionId(hostId,request.targetId,request.conversationType);
                            ImDatabaseManager.getInstance().getDAO().deleteMessage(request.messageId, request.sequenceId);
                            long newVersionId = ImDatabaseManager.getInstance().getDAO().
                                    getFetchMsgMaxVersionId(hostId,request.targetId,request.conversationType);
                            return Pair.create(oldVersionId != newVersionId, newVersionId);
                        }
                    })
                    .map(new Func1<Pair<Boolean,Long>, Boolean>() {
                        @Override
                        public Boolean call(Pair<Boolean, Long> booleans) {
                            // This path always sends the conversation update, carrying whether the
                            // newest message changed.
                            updateConversationForDelMsg(booleans.first, booleans.second, request.targetId, request.conversationType);
                            return true;
                        }
                    }).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean aBoolean) {
                            if (listener != null) {
                                listener.onSuccess();
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            throwable.printStackTrace();
                            if (listener != null) {
                                listener.onFailed(-1, throwable.getMessage());
                            }
                        }
                    });
        }
    }

    private <T extends NWChatMessageEntity<?>> void sendMsgCallBack(T msgItem, SendMsgListener<T> listener,
                                                                       T fakeMsgItem, NWImSimpleUserEntity senderInfo,
                                                                       NWImSimpleUserEntity receiverInfo) {
        // VerifyDataUtil.msgVersionId judges the parsed server copy: when accepted, it overwrites
        // the placeholder row and the conversation list is refreshed; otherwise the placeholder
        // gets status 2 and -1000.
        if (VerifyDataUtil.msgVersionId(msgItem)) {
            ImDatabaseManager.getInstance().updateLocalSendingMsg(msgItem);
            if (listener != null) {
                listener.onSuccess(msgItem);
            }
            notifyConversationRefresh();

        } else {
            fakeMsgItem.status = 2;
            if (listener != null) {
                listener.onFailed(-1000, "数据异常", fakeMsgItem);
            }
            ImDatabaseManager.getInstance().updateLocalSendingMsg(fakeMsgItem);
            updateFailedConversation(fakeMsgItem,senderInfo, receiverInfo);
        }
    }

    /**
     * 对外提供的清除会话消息接口
     */
    public void clearConversationMessage(NWClearConversationMessageRequest request,OnClearConversationMessageListener listener){
        IKLog.i("NWIMSDK", "清除所有回话:clearConversationMessage", new Object[0]);
        long hostId = ImCenter.getInstance().getHostUid();
        boolean isParmError = VerifyDataUtil.customDataVerify(request.targetId,request.conversationType);
        if(isParmError) {
            // Invalid input reports -1001 before any request.
            listener.onFailed(-1001, "invalid parameters");
            return;
        }

        // The server clear comes first; local rows are removed only after a successful response.
        ConversationNetHelper.clearConversationMessage(hostId,request.targetId,request.conversationType,request.extra)
                .filter(new Func1<RxNetResponse<NWRspClearConversationMessageEntity>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<NWRspClearConversationMessageEntity> response) {
                        if(!response.isSuccess() && listener != null) {
                            String errorMsg = response.getErrorMessage();
                            listener.onFailed(response.getCode(), errorMsg == null ? "" : errorMsg);
                        }
                        return response.isSuccess();
                    }
                })
                .map(new Func1<RxNetResponse<NWRspClearConversationMessageEntity>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<NWRspClearConversationMessageEntity> response) {
                        ImDatabaseManager.getInstance().getDAO().clearMsgOfConversation(hostId,request.targetId,request.conversationType);
                        // Version 0 is passed because the conversation has no messages left.
                        updateConversationForDelMsg(true,0,request.targetId,request.conversationType);
                        return true;
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Action1<Boolean>() {
                      @Override
                      public void call(Boolean aBoolean) {
                          // Resetting fetchNewVersionId makes the next new-message pull start from
                          // version 0, matching the now empty table.
                          fetchNewVersionId = 0;
                          if(listener != null){
                              listener.onSuccess();
                          }
                      }
                  }, new Action1<Throwable>() {
                      @Override
                      public void call(Throwable throwable) {
                          if(listener != null){
                              listener.onFailed(-1,throwable.getMessage());
                          }
                          throwable.printStackTrace();
                      }
                  });
    }

    /**
     * 撤回信息
     * @param request 请求体
     */
    public void recallMessage(NWRecallMessageRequest request, OnRecallListener listener) {
        IKLog.i("NWIMSDK", "撤回消息:recallMessage", new Object[0]);
        // The check also receives messageId; invalid input reports -1001.
        boolean isParmError = VerifyDataUtil.deleteMsgVerify(request.targetId,request.conversationType,request.messageId);
        if (isParmError) {
            listener.onFailed(-1001, "invalid parameters");
            return;
        }
        // Nothing here changes the local message table; status rows are stored only by
        // getMsgStatusList.
        ChatNetHelper.recallMessage(request.targetId,request.messageId,request.conversationType,request.extra)
                .filter(new Func1<RxNetResponse<NWMsgStatusEntity>, Boolean>() {
                    @Override
                    public Boolean call(RxNetResponse<NWMsgStatusEntity> response) {
                        if(!response.isSuccess() && listener != null) {
                            String errorMsg = response.getErrorMessage();
                            listener.onFailed(response.getCode(), errorMsg == null ? "" : errorMsg);
                        }
                        return response.isSuccess() && response.getData() != null;
                    }
                }).map(new Func1<RxNetResponse<NWMsgStatusEntity>, NWMsgStatusEntity>() {
                    @Override
                    public NWMsgStatusEntity call(RxNetResponse<NWMsgStatusEntity> response) {
                        NWMsgStatusEntity recallMsgItem = response.getData();
                        // When the recalled message was the last one, the conversation is synced
                        // again from the server.
                        if (recallMsgItem.isLastMsg) {
                            syncConversationFromNet(request.targetId, request.conversationType);
                        }
                        return response.getData();
                    }
                }).subscribeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Action1<NWMsgStatusEntity>() {
            @Override
            public void call(NWMsgStatusEntity msgItem) {
                if(listener != null){
                    listener.onSuccess(msgItem);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                if(listener != null){
                    listener.onFailed(-1,throwable.getMessage());
                }
                throwable.printStackTrace();
            }
        });
    }

    /**
     * 撤回消息刷新回话
     */
    private void syncConversationFromNet(long targetId, int conversationType) {
        ImCenter.getInstance().conversationManager.notifiySyncConversation(targetId,conversationType);
    }
}
