package com.obronix.common.newimcomponent.repositry;

import android.util.Pair;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.ImCenter;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.listener.ConversationTopStatusListener;
import com.obronix.common.newimcomponent.api.listener.ConversationsNotificationListener;
import com.obronix.common.newimcomponent.api.listener.GetConversationsWithTargetIdsListener;
import com.obronix.common.newimcomponent.api.listener.MessageDraftListener;
import com.obronix.common.newimcomponent.api.listener.OnClearAllUnreadListener;
import com.obronix.common.newimcomponent.api.listener.OnNewConversationListener;
import com.obronix.common.newimcomponent.api.listener.TotalUnreadCountChangeListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWImSimpleUserEntity;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWClearDraftRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationTopStatusRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetConversationWithTargetIdRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSaveDraftRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSetConversationNotificationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.db.ImDatabaseManager;
import com.obronix.common.newimcomponent.db.table.ConversationTableEntity;
import com.obronix.common.newimcomponent.domain.utils.ImDataUtil;
import com.obronix.common.newimcomponent.domain.utils.VerifyDataUtil;
import com.obronix.common.newimcomponent.net.ConversationNetHelper;
import com.obronix.common.newimcomponent.net.HttpUrlConfig;
import com.obronix.nvwahttp.rx.rsp.RxNetResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 会话模块仓库: 会话列表 (服务端按 versionId 增量同步到本地库)、未读数、置顶、免打扰、草稿,
 * 以及发送中/失败/删除消息引起的本地会话变化
 */
public class ImConversationRepository {

    private Class<? extends NWConversationEntity<?, ?>> conversationClazz = null;

    private final List<OnNewConversationListener<?>> newConversationListeners = new ArrayList<>();

    private final List<TotalUnreadCountChangeListener> totalUnreadCountListeners = new ArrayList<>();

    private ConversationPropertyUpdateListener<?> propertyUpdateListener;

    private Class<? extends NWConversationEntity<?, ?>> propertyClazz;

    private boolean hasMoreHistory = true;

    public void init() {
        IKLog.i("NWIMSDK", "会话模块初始化", new Object[0]);
    }

    //------------------------------------------ 会话列表 ------------------------------------------//

    /**
     * 先同步服务端的新会话入库, 再从库中取第一页
     */
    public <T extends NWConversationEntity<?, ?>> void getConversationList(NWConversationListRequest request, Class<T> clazz,
                                                                          ConversationListListener<T> listener) {
        conversationClazz = clazz;
        long hostUid = ImCenter.getInstance().getHostUid();
        syncNewConversations(request == null ? null : request.extra)
                .flatMap(o -> ImDatabaseManager.getInstance().getConversationList(clazz, hostUid, Pair.create(0L, 0L)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (listener != null) {
                        listener.onSuccess(list, hasMoreHistory);
                    }
                    ImCenter.getInstance().userInfoManager.updateConversationUserInfos(list);
                }, throwable -> {
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                });
    }

    /**
     * 库中最早的会话之前的会话, 从服务端取
     */
    public <T extends NWConversationEntity<?, ?>> void getConversationHistoryList(NWConversationListRequest request, Class<T> clazz,
                                                                                 ConversationListListener<T> listener) {
        conversationClazz = clazz;
        long hostUid = ImCenter.getInstance().getHostUid();
        ImDatabaseManager.getInstance().getFetchHistoryConversationVersion(hostUid)
                .flatMap(versionId -> ConversationNetHelper.getHistoryConversations(versionId, request == null ? null : request.extra))
                .observeOn(Schedulers.io())
                .map(rsp -> {
                    if (!rsp.isSuccess() || rsp.getData() == null) {
                        throw new IllegalStateException(rsp.getErrorMessage());
                    }
                    hasMoreHistory = rsp.getData().hasMore;
                    List<ConversationTableEntity> tables = ImDataUtil.toConversationTableList(rsp.getData().conversationList);
                    ImDatabaseManager.getInstance().getDAO().insertConversations(tables);
                    List<String> origins = new ArrayList<>();
                    for (ConversationTableEntity table : tables) {
                        origins.add(table.originDataString);
                    }
                    return ImDataUtil.convertToConversations(origins, clazz);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (listener != null) {
                        listener.onSuccess(list, hasMoreHistory);
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                });
    }

    /**
     * 服务端 versionId 之后变化的会话入库; 回 true
     */
    private Observable<Boolean> syncNewConversations(Object extra) {
        long hostUid = ImCenter.getInstance().getHostUid();
        return Observable.just(hostUid).subscribeOn(Schedulers.io())
                .map(uid -> Math.max(ImDatabaseManager.getInstance().getDAO().getFetchNewConversationVersion(uid, 0),
                        ImDatabaseManager.getInstance().getDAO().getFetchNewConversationVersion(uid, 1)))
                .flatMap(versionId -> ConversationNetHelper.getNewConversations(versionId, extra))
                .observeOn(Schedulers.io())
                .map(rsp -> {
                    if (rsp.isSuccess() && rsp.getData() != null) {
                        List<ConversationTableEntity> tables = ImDataUtil.toConversationTableList(rsp.getData().conversationList);
                        ImDatabaseManager.getInstance().getDAO().insertConversations(tables);
                    } else {
                        IKLog.e("NWIMSDK", "同步会话失败:" + rsp.getErrorMessage(), new Object[0]);
                    }
                    return true;
                });
    }

    /**
     * 新消息到达: 同步会话, 通知会话和未读数的监听
     */
    public void notifyRefreshConversationList() {
        syncNewConversations(null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    notifyLocalConversations();
                    notifyTotalUnreadCount();
                }, Throwable::printStackTrace);
    }

    /**
     * 撤回等引起单个会话变化: 重新取这个会话
     */
    public void notifiySyncConversation(long targetId, int conversationType) {
        List<Long> targetIds = new ArrayList<>();
        targetIds.add(targetId);
        ConversationNetHelper.getConversationsWithTargets(targetIds)
                .observeOn(Schedulers.io())
                .map(rsp -> {
                    if (rsp.isSuccess() && rsp.getData() != null) {
                        ImDatabaseManager.getInstance().getDAO().insertConversations(
                                ImDataUtil.toConversationTableList(rsp.getData().conversationList));
                    }
                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> notifyPropertyUpdate(targetId, conversationType), Throwable::printStackTrace);
    }

    //------------------------------------------ 本地会话变化 ------------------------------------------//

    public <T extends NWChatMessageEntity<?>> void updateSendingConversation(T msgItem, NWImSimpleUserEntity senderInfo,
                                                                             NWImSimpleUserEntity receiverInfo) {
        updateLocalConversation(msgItem, senderInfo, receiverInfo, 1);
    }

    public <T extends NWChatMessageEntity<?>> void updateFailedConversation(T msgItem, NWImSimpleUserEntity senderInfo,
                                                                            NWImSimpleUserEntity receiverInfo) {
        updateLocalConversation(msgItem, senderInfo, receiverInfo, 2);
    }

    private <T extends NWChatMessageEntity<?>> void updateLocalConversation(T msgItem, NWImSimpleUserEntity senderInfo,
                                                                            NWImSimpleUserEntity receiverInfo, int status) {
        if (msgItem == null || senderInfo == null) {
            return;
        }
        NWConversationEntity<?, ?> item = ImDataUtil.generateLocalConversationItem(clazz(), msgItem, senderInfo, receiverInfo);
        if (item == null) {
            return;
        }
        item.lastMsgStatus = status;
        ImDatabaseManager.getInstance().getDAO().updateLocalFakeConversation(ImDataUtil.toConversationTable(item));
        notifyNewConversation(Collections.singletonList(item));
    }

    /**
     * 删除了会话的最后一条消息: 会话的最后消息换为剩下的最新一条
     */
    public void updateConversationForDelMsg(boolean conversationChanged, long lastMsgVersionId, long targetId, int conversationType) {
        if (!conversationChanged) {
            return;
        }
        NWConversationEntity<?, ?> item = ImDataUtil.generateLocalConversationItem(clazz(), lastMsgVersionId, targetId, conversationType);
        if (item != null) {
            ImDatabaseManager.getInstance().getDAO().updateLocalFakeConversation(ImDataUtil.toConversationTable(item));
            notifyNewConversation(Collections.singletonList(item));
        }
    }

    //------------------------------------------ 会话设置 ------------------------------------------//

    /**
     * 标记已读: 服务端和本地的未读数清零 (listener 可为空)
     */
    public <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(NWMarkConversationReadRequest request,
                                                                                          Class<T> clazz, CommonListener<T> listener) {
        if (VerifyDataUtil.customDataVerify(request.targetId, request.conversationType)) {
            if (listener != null) {
                listener.onFailed(-1001, "invalid parameters");
            }
            return;
        }
        long hostUid = ImCenter.getInstance().getHostUid();
        ImDatabaseManager.getInstance().markConversationRead(hostUid, request.targetId, request.conversationType);
        ConversationNetHelper.setConversation(HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_READ, request.targetId,
                        request.conversationType, 0, request.extra, clazz)
                .subscribe(rsp -> {
                    notifyTotalUnreadCount();
                    callback(rsp, listener);
                }, throwable -> fail(listener, throwable));
    }

    public void clearConversationAllUnread(OnClearAllUnreadListener listener) {
        long hostUid = ImCenter.getInstance().getHostUid();
        ImDatabaseManager.getInstance().clearAllUnread(hostUid);
        ConversationNetHelper.setConversation(HttpUrlConfig.IMCENTER_MESSAGE_V2_CLEAR_ALL_UNREAD, 0, 0, 0, null, Object.class)
                .subscribe(rsp -> {
                    notifyTotalUnreadCount();
                    if (listener == null) {
                        return;
                    }
                    if (rsp.isSuccess()) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed(rsp.getCode(), rsp.getErrorMessage());
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                });
    }

    public <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest request, Class<T> clazz,
                                                                             CommonListener<T> listener) {
        ConversationNetHelper.setConversation(HttpUrlConfig.IMCENTER_MESSAGE_V2_UNREAD_COUNT, 0, 0, 0,
                        request == null ? null : request.extra, clazz)
                .subscribe(rsp -> callback(rsp, listener), throwable -> fail(listener, throwable));
    }

    public <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest request, Class<T> clazz,
                                                                             CommonListener<T> listener) {
        if (VerifyDataUtil.customDataVerify(request.targetId, request.conversationType)) {
            if (listener != null) {
                listener.onFailed(-1001, "invalid parameters");
            }
            return;
        }
        long hostUid = ImCenter.getInstance().getHostUid();
        ConversationNetHelper.setConversation(HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_DEL, request.targetId,
                        request.conversationType, 0, request.extra, clazz)
                .observeOn(Schedulers.io())
                .doOnNext(rsp -> {
                    if (rsp.isSuccess()) {
                        ImDatabaseManager.getInstance().getDAO().clearConversation(hostUid, request.targetId, request.conversationType);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rsp -> {
                    notifyTotalUnreadCount();
                    callback(rsp, listener);
                }, throwable -> fail(listener, throwable));
    }

    public <T extends NWConversationEntity<?, ?>> void updateConversationTopStatus(NWConversationTopStatusRequest request, Class<T> clazz,
                                                                                  ConversationTopStatusListener<T> listener) {
        if (VerifyDataUtil.conversationTopStatusVerify(request.targetId, request.conversationType, request.topSign)) {
            if (listener != null) {
                listener.onFailed(-1001, "invalid parameters");
            }
            return;
        }
        long hostUid = ImCenter.getInstance().getHostUid();
        ConversationNetHelper.setConversation(HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_SET_TOP, request.targetId,
                        request.conversationType, request.topSign, request.extra, com.google.gson.JsonElement.class)
                .observeOn(Schedulers.io())
                .map(rsp -> {
                    if (!rsp.isSuccess() || rsp.getData() == null) {
                        throw new IllegalStateException(rsp.getErrorMessage());
                    }
                    ConversationTableEntity table = ConversationTableEntity.fromJson(rsp.getData());
                    ImDatabaseManager.getInstance().getDAO().updateLocalFakeConversation(table);
                    return ImDataUtil.convertToConversation(table.originDataString, clazz);
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    if (listener != null) {
                        listener.onSuccess(item);
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                });
    }

    public void setConversationNotificationStatus(NWSetConversationNotificationRequest request, ConversationsNotificationListener listener) {
        if (VerifyDataUtil.conversationNotificationStatusVerify(request.targetId, request.conversationType, request.undisturbedSign)) {
            if (listener != null) {
                listener.onFailed(-1001, "invalid parameters");
            }
            return;
        }
        long hostUid = ImCenter.getInstance().getHostUid();
        ConversationNetHelper.setConversation(HttpUrlConfig.IMCENTER_MESSAGE_V2_CONVERSATION_SET_UNDISTURBED, request.targetId,
                        request.conversationType, request.undisturbedSign, request.extra, Object.class)
                .subscribe(rsp -> {
                    if (rsp.isSuccess()) {
                        ImDatabaseManager.getInstance().modNotificationStatus(hostUid, request.targetId,
                                request.conversationType, request.undisturbedSign);
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else if (listener != null) {
                        listener.onFailed(rsp.getCode(), rsp.getErrorMessage());
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                });
    }

    public void saveTextMessageDraft(NWSaveDraftRequest request, MessageDraftListener listener) {
        if (VerifyDataUtil.textMessageDraftVerify(request.targetId, request.conversationType, request.content)) {
            if (listener != null) {
                listener.onFailed(-1001, "invalid parameters");
            }
            return;
        }
        long hostUid = ImCenter.getInstance().getHostUid();
        draftDone(ImDatabaseManager.getInstance().saveTextMessageDraft(hostUid, request.targetId, request.conversationType,
                request.content), listener);
    }

    public void clearTextMessageDraft(NWClearDraftRequest request, MessageDraftListener listener) {
        if (VerifyDataUtil.customDataVerify(request.targetId, request.conversationType)) {
            if (listener != null) {
                listener.onFailed(-1001, "invalid parameters");
            }
            return;
        }
        long hostUid = ImCenter.getInstance().getHostUid();
        draftDone(ImDatabaseManager.getInstance().clearTextMessageDraft(hostUid, request.targetId, request.conversationType), listener);
    }

    private void draftDone(Observable<ConversationTableEntity> observable, MessageDraftListener listener) {
        observable.observeOn(AndroidSchedulers.mainThread())
                .subscribe(table -> {
                    if (listener == null) {
                        return;
                    }
                    if (table != null) {
                        listener.onSuccess();
                    } else {
                        listener.onFailed(-1000, "conversation not found");
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                });
    }

    public <T extends NWConversationEntity<?, ?>> void getConversationsWithTargetIds(NWGetConversationWithTargetIdRequest request,
                                                                                    Class<T> clazz, GetConversationsWithTargetIdsListener<T> listener) {
        Observable.just(request.targetIds).subscribeOn(Schedulers.io())
                .map(ids -> ImDatabaseManager.getInstance().getConversationsWithTargetId(clazz, ids))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    if (listener != null) {
                        listener.onSuccess(list);
                    }
                }, throwable -> {
                    if (listener != null) {
                        listener.onFailed(-1000, throwable.getMessage());
                    }
                });
    }

    //------------------------------------------ 监听 ------------------------------------------//

    public <T extends NWConversationEntity<?, ?>> void registerConversationListener(Class<T> clazz, OnNewConversationListener<T> listener) {
        conversationClazz = clazz;
        if (!newConversationListeners.contains(listener)) {
            newConversationListeners.add(listener);
        }
    }

    public void unRegisterNewConversationListener(OnNewConversationListener<?> listener) {
        newConversationListeners.remove(listener);
    }

    public void registerTotalUnReadCountListener(TotalUnreadCountChangeListener listener) {
        if (!totalUnreadCountListeners.contains(listener)) {
            totalUnreadCountListeners.add(listener);
        }
    }

    public void unRegisterTotalUnReadCountListener(TotalUnreadCountChangeListener listener) {
        totalUnreadCountListeners.remove(listener);
    }

    public <T extends NWConversationEntity<?, ?>> void registerConversationPropertyChangeListener(Class<T> clazz,
                                                                                                 ConversationPropertyUpdateListener<T> listener) {
        propertyClazz = clazz;
        propertyUpdateListener = listener;
    }

    public void unRegisterConversationPropertyChangeLister() {
        propertyUpdateListener = null;
    }

    //------------------------------------------ private ------------------------------------------//

    private Class<? extends NWConversationEntity<?, ?>> clazz() {
        return conversationClazz != null ? conversationClazz : (Class) NWConversationEntity.class;
    }

    /**
     * 本地未读数之和 (免打扰的会话不计)
     */
    public int getLocalTotalUnreadCount() {
        int total = 0;
        for (ConversationTableEntity table : ImDatabaseManager.getInstance().getDAO().getConversations(ImCenter.getInstance().getHostUid())) {
            if (table.undisturbedSign == 0) {
                total += table.unreadCount;
            }
        }
        return total;
    }

    private void notifyTotalUnreadCount() {
        if (totalUnreadCountListeners.isEmpty()) {
            return;
        }
        Observable.just(0).subscribeOn(Schedulers.io())
                .map(o -> getLocalTotalUnreadCount())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(count -> {
                    for (TotalUnreadCountChangeListener listener : new ArrayList<>(totalUnreadCountListeners)) {
                        listener.onTotalUnreadCountChange(count);
                    }
                }, Throwable::printStackTrace);
    }

    private void notifyLocalConversations() {
        if (newConversationListeners.isEmpty()) {
            return;
        }
        ImDatabaseManager.getInstance().getConversationList(clazz(), ImCenter.getInstance().getHostUid(), Pair.create(0L, 0L))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> notifyNewConversation((List) list), Throwable::printStackTrace);
    }

    @SuppressWarnings("unchecked")
    private void notifyNewConversation(List<?> list) {
        AndroidSchedulers.mainThread().createWorker().schedule(() -> {
            for (OnNewConversationListener listener : new ArrayList<>(newConversationListeners)) {
                listener.onNewConversation(list);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void notifyPropertyUpdate(long targetId, int conversationType) {
        ConversationPropertyUpdateListener listener = propertyUpdateListener;
        if (listener == null || propertyClazz == null) {
            return;
        }
        ConversationTableEntity table = ImDatabaseManager.getInstance().getDAO().getConversation(
                ImCenter.getInstance().getHostUid(), targetId, conversationType);
        if (table != null) {
            listener.onPropertyUpdate(Collections.singletonList(ImDataUtil.convertToConversation(table.originDataString, propertyClazz)));
        }
    }

    private static <T> void callback(RxNetResponse<T> rsp, CommonListener<T> listener) {
        if (listener == null) {
            return;
        }
        if (rsp.isSuccess()) {
            listener.onSuccess(rsp.getData());
        } else {
            listener.onFailed(rsp.getCode(), rsp.getErrorMessage());
        }
    }

    private static <T> void fail(CommonListener<T> listener, Throwable throwable) {
        if (listener != null) {
            listener.onFailed(-1000, throwable.getMessage());
        }
    }
}
