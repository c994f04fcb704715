/*
 * Exposes the messaging SDK's public API as a thin facade that forwards each call to process-wide
 * singletons. Conversation calls go to ImCenter's conversationManager, message calls to its
 * chatManager, group calls to its groupManager and user-update listeners to its userInfoManager.
 * Content-type registration goes to BizContentTypeManager and connection listeners to
 * ImLongConnectManager. The class keeps no state of its own; anything shared lives in those
 * singletons, which are looked up again on every call. init(Context) stores the application
 * context in ImContext before ImCenter.init runs, so the context is already in place during that
 * setup.
 */
package com.obronix.common.newimcomponent.impl;

import android.content.Context;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.ImCenter;
import com.obronix.common.newimcomponent.ImContext;
import com.obronix.common.newimcomponent.api.NvwaImService;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.listener.ConversationTopStatusListener;
import com.obronix.common.newimcomponent.api.listener.ConversationsNotificationListener;
import com.obronix.common.newimcomponent.api.listener.GetConversationsWithTargetIdsListener;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.listener.MessageDraftListener;
import com.obronix.common.newimcomponent.api.listener.OnClearAllUnreadListener;
import com.obronix.common.newimcomponent.api.listener.OnClearConversationMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnDeleteMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnMsgStatusListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnNewConversationListener;
import com.obronix.common.newimcomponent.api.listener.OnRecallListener;
import com.obronix.common.newimcomponent.api.listener.OnUserUpdateListenerListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.listener.TotalUnreadCountChangeListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWClearConversationMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWClearDraftRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationTopStatusRequest;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetConversationWithTargetIdRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWRecallMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSaveDraftRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupVoiceMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateVoiceMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendTextAtMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSetConversationNotificationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspDismissGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspjoinGroupEntity;
import com.obronix.common.newimcomponent.net.ImLongConnectManager;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.newimcomponent.repositry.BizContentTypeManager;
import com.obronix.common.newimcomponent.util.ImContract;

/**
 * Has no fields, so instances are interchangeable. Every method except the no-argument init
 * resolves its target through a getInstance call each time rather than caching it.
 */
public class ImServiceImpl implements NvwaImService {


    @Override
    public void init() {
        // The condition passed is the constant true, so the warning is raised on every call and no
        // setup happens here. Only the Context overload performs initialization.
        ImContract.warnIf(true, "This method is out of date!");
    }

    /**
     * Sets the context first and initializes ImCenter second. Reversing these steps would let
     * ImCenter.init run while ImContext still lacks the context stored here.
     */
    @Override
    public void init(Context appContext) {
        // Uses the same "NWIMSDK" tag as the other logged entry points, so the SDK's calls can be
        // filtered together. Only some methods write a log line; most of the forwarding methods do
        // not.
        IKLog.i("NWIMSDK", "The initialization method is called");
        // Set up the application context
        ImContext.getInstance().setAppContext(appContext);
        //  Initialize the internal module
        ImCenter.getInstance().init();
    }

    /**
     * Passes a raw user id and an untyped extra object straight to ImCenter. Unlike the entity
     * overload below, this path writes no log line.
     */
    @Override
    public void login(long userId, Object loginExtraObj) {
        ImCenter.getInstance().login(userId, loginExtraObj);
    }

    /**
     * Takes a user entity of the caller's own subtype and passes it on unchanged; the generic
     * bound only ensures it extends NWImBaseUserInfoEntity.
     */
    @Override
    public <T extends NWImBaseUserInfoEntity> void login(T userInfo) {
        IKLog.i("NWIMSDK", "The login method is called");
        ImCenter.getInstance().login(userInfo);
    }

    /**
     * Uses the same generic bound as login(T), so a caller can pass the same model subtype it
     * logged in with.
     */
    @Override
    public <T extends NWImBaseUserInfoEntity> void updateUserModel(T userInfo) {
        ImCenter.getInstance().updateUserModel(userInfo);
    }

    /**
     * Binds an integer content type to a BaseMessageContent subclass in BizContentTypeManager. The
     * Class object is stored as given; whatever decodes message content later can then be looked
     * up by that integer.
     */
    @Override
    public <T extends BaseMessageContent> void registerContentType(int type, Class<T> resultType) {
        IKLog.i("NWIMSDK", "The registerContentType method is called");
        BizContentTypeManager.getInstance().register(type, resultType);
    }

    /**
     * Logs the call and then hands it to ImCenter.
     */
    @Override
    public void logout() {
        IKLog.i("NWIMSDK", "The logout method is called");
        ImCenter.getInstance().logout();
    }

    /**
     * The Class token is forwarded alongside a listener typed by the same T. Because generics are
     * erased at runtime, this token is the only way the manager can learn which conversation
     * subtype the caller expects back.
     */
    @Override
    public <T extends NWConversationEntity<?, ?>> void getConversationList(NWConversationListRequest request, Class<T> convType, ConversationListListener<T> listener) {
        ImCenter.getInstance().conversationManager.getConversationList(request, convType, listener);
    }

    /**
     * Takes the same arguments as getConversationList and goes to the same manager, but calls its
     * separate history method.
     */
    @Override
    public <T extends NWConversationEntity<?, ?>> void getConversationHistoryList(NWConversationListRequest request, Class<T> convType, ConversationListListener<T> listener) {
        ImCenter.getInstance().conversationManager.getConversationHistoryList(request, convType, listener);
    }


    /**
     * Follows the same pattern as the list calls: a request, a result type token and a listener
     * typed by that token, all passed to conversationManager.
     */
    @Override
    public <T extends NWConversationEntity<?,?>> void updateConversationTopStatus(NWConversationTopStatusRequest request, Class<T> c, ConversationTopStatusListener<T> listener) {
        ImCenter.getInstance().conversationManager.updateConversationTopStatus(request, c, listener);
    }

    /**
     * Takes no request object, so the scope of the clear is decided entirely inside
     * conversationManager.
     */
    @Override
    public void clearConversationAllUnread(OnClearAllUnreadListener listener) {
        ImCenter.getInstance().conversationManager.clearConversationAllUnread(listener);
    }

    /**
     * Registration needs the type token, while the matching unregister below takes only the
     * listener with a wildcard type. Removal is therefore by listener alone.
     */
    @Override
    public <T extends NWConversationEntity<?, ?>> void registerConversationListener(Class<T> convType, OnNewConversationListener<T> listener) {
        IKLog.i("NWIMSDK", "The registerConversationListener method is called");
        ImCenter.getInstance().conversationManager.registerConversationListener(convType, listener);
    }

    @Override
    public void unRegisterNewConversationListener(OnNewConversationListener<?> listener) {
        ImCenter.getInstance().conversationManager.unRegisterNewConversationListener(listener);
    }

    /**
     * Pairs with the unregister below. Both pass the same listener object to conversationManager,
     * so a caller should keep its reference to unregister it later.
     */
    @Override
    public void registerTotalUnReadCountListener(TotalUnreadCountChangeListener listener) {
        ImCenter.getInstance().conversationManager.registerTotalUnReadCountListener(listener);
    }

    @Override
    public void unRegisterTotalUnReadCountListener(TotalUnreadCountChangeListener listener) {
        ImCenter.getInstance().conversationManager.unRegisterTotalUnReadCountListener(listener);
    }

    /**
     * Like getTotalUnreadCount and markConversationMessageRead below, this call is bounded by an
     * NWRsp response entity rather than a conversation entity. The result comes back through a
     * CommonListener.
     */
    @Override
    public <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest request, Class<T> convType, CommonListener<T> listener) {
        ImCenter.getInstance().conversationManager.deleteConversation(request, convType, listener);
    }

    @Override
    public <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest request, Class<T> convType, CommonListener<T> listener) {
        ImCenter.getInstance().conversationManager.getTotalUnreadCount(request, convType, listener);
    }


    @Override
    public <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(NWMarkConversationReadRequest request, Class<T> convType, CommonListener<T> listener) {
        ImCenter.getInstance().conversationManager.markConversationMessageRead(request, convType, listener);
    }

    /**
     * The public name says "Update", but the call is forwarded to the manager's PropertyChange
     * registration method.
     */
    @Override
    public <T extends NWConversationEntity<?,?>> void registerConversationPropertyUpdateListener(Class<T> type, ConversationPropertyUpdateListener<T> listener) {
        IKLog.i("NWIMSDK", "The registerConversationPropertyUpdateListener method is called");
        ImCenter.getInstance().conversationManager.registerConversationPropertyChangeListener(type, listener);
    }

    /**
     * Takes no argument, so it cannot name one listener. It calls the manager's method spelled
     * "Lister" exactly as written.
     */
    @Override
    public void unRegisterConversationPropertyUpdateLister() {
        ImCenter.getInstance().conversationManager.unRegisterConversationPropertyChangeLister();
    }

    /**
     * Forwards to chatManager with the message subtype token, so the listener receives entities of
     * the caller's NWChatMessageEntity subclass.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void getChatMessageList(NWChatMessageRequest messageRequest, Class<T> messageType, ChatMessageListener<T> listener) {
        ImCenter.getInstance().chatManager.getChatMessageList(messageRequest, messageType, listener);
    }

    /**
     * Differs from getChatMessageList only in the chatManager method it calls.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(NWChatMessageRequest messageRequest, Class<T> messageType, ChatMessageListener<T> listener) {
        ImCenter.getInstance().chatManager.getChatMessageHistoryList(messageRequest, messageType, listener);
    }

    /**
     * The targetId and integer type go to chatManager with the listener; this method logs the
     * registration before forwarding.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void registerNewChatMessageListener(long targetId, int type, Class<T> messageType, OnNewChatMessageListener<T> listener) {
        IKLog.i("NWIMSDK", "The registerNewChatMessageListener method is called");
        ImCenter.getInstance().chatManager.registerOnNewMessageListener(targetId, type, messageType, listener);
    }

    /**
     * Takes no listener or target id, so it cannot pick out a single registration made through
     * registerNewChatMessageListener.
     */
    @Override
    public void unRegisterNewChatMessageListener() {
        ImCenter.getInstance().chatManager.unRegisterOnNewMessageListener();
    }

    /**
     * Each private send method takes a request, a result type token and a SendMsgListener typed by
     * that token. Each goes to a distinct chatManager method.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(NWSendPrivateTextMsgRequest textMsgRequest, Class<T> type, SendMsgListener<T> listener) {
        ImCenter.getInstance().chatManager.sendPrivateTextMessage(textMsgRequest, type, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(NWSendPrivateImageMsgRequest imageMsgRequest, Class<T> type, SendMsgListener<T> listener) {
        ImCenter.getInstance().chatManager.sendPrivateImageMessage(imageMsgRequest, type, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateVoiceMessage(NWSendPrivateVoiceMsgRequest voiceMsgRequest, Class<T> type, SendMsgListener<T> listener) {
        ImCenter.getInstance().chatManager.sendPrivateVoiceMessage(voiceMsgRequest, type, listener);
    }

    /**
     * The custom request is wildcard-typed, so any payload type is accepted here and passed on
     * unchanged.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(NWSendPrivateCustomMsgRequest<?> customMsgRequest, Class<T> type, SendMsgListener<T> listener) {
        ImCenter.getInstance().chatManager.sendPrivateCustomMessage(customMsgRequest, type, listener);
    }

    /**
     * The group send methods mirror the private ones argument for argument but call the
     * group-specific chatManager methods.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(NWSendGroupTextMsgRequest textMsgRequest, Class<T> type, SendMsgListener<T> listener) {
        ImCenter.getInstance().chatManager.sendGroupTextMessage(textMsgRequest, type, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(NWSendGroupImageMsgRequest groupImageMsgRequest, Class<T> type, SendMsgListener<T> listener) {
        ImCenter.getInstance().chatManager.sendGroupImageMessage(groupImageMsgRequest, type, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupVoiceMessage(NWSendGroupVoiceMsgRequest voiceMsgRequest, Class<T> type, SendMsgListener<T> listener) {
        ImCenter.getInstance().chatManager.sendGroupVoiceMessage(voiceMsgRequest, type, listener);
    }

    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(NWSendGroupCustomMsgRequest<?> customMsgRequest, Class<T> type, SendMsgListener<T> listener) {
        ImCenter.getInstance().chatManager.sendGroupCustomMessage(customMsgRequest, type, listener);
    }

    /**
     * The public name omits "Group", but the call goes to chatManager's sendGroupTextAtMessage.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendTextAtMessage(NWSendTextAtMsgRequest request, Class<T> type, SendMsgListener<T> listener) {
        ImCenter.getInstance().chatManager.sendGroupTextAtMessage(request, type, listener);
    }


    /**
     * No Class token is needed here because the request is itself typed by T, which carries the
     * message subtype to chatManager.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void resendPrivateMsg(NWResendPrivateMsgRequest<T> request, SendMsgListener<T> listener) {
        ImCenter.getInstance().chatManager.resendPrivateMsg(request, listener);
    }

    /**
     * Like resendPrivateMsg, the request's own type parameter supplies T.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void resendGroupMsg(NWResendGroupMsgRequest<T> request, SendMsgListener<T> listener) {
        ImCenter.getInstance().chatManager.resendGroupMsg(request, listener);
    }

    /**
     * C ties the request to a content subtype, while T and its token fix the entity type the
     * listener receives. The two are independent type parameters.
     */
    @Override
    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(NWInsertMessageRequest<C> request, Class<T> t, CommonListener<T> listener) {
        ImCenter.getInstance().chatManager.insertMessage(request, t, listener);
    }

    /**
     * Group operations all go to groupManager. Each pairs a request with a response type token and
     * a CommonListener typed by it.
     */
    @Override
    public <T extends NWGroupInfoEntity<?>> void createGroup(NWCreateGroupRequest createGroupRequest, Class<T> type, CommonListener<T> listener) {
        ImCenter.getInstance().groupManager.createGroup(createGroupRequest, type, listener);
    }

    @Override
    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest joinGroupRequest, Class<T> type, CommonListener<T> listener) {
        ImCenter.getInstance().groupManager.joinGroup(joinGroupRequest, type, listener);
    }

    @Override
    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest quitGroupRequest, Class<T> type, CommonListener<T> listener) {
        ImCenter.getInstance().groupManager.quitGroup(quitGroupRequest, type, listener);
    }

    @Override
    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest kickoutGroupRequest, Class<T> type, CommonListener<T> listener) {
        ImCenter.getInstance().groupManager.kickoutGroup(kickoutGroupRequest, type, listener);
    }

    @Override
    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest dismissGroupRequest, Class<T> type, CommonListener<T> listener) {
        ImCenter.getInstance().groupManager.dismissGroup(dismissGroupRequest, type, listener);
    }

    /**
     * The response bound has two type parameters, and both are left as wildcards here.
     */
    @Override
    public <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest groupMemberListRequest, Class<T> type, CommonListener<T> listener) {
        ImCenter.getInstance().groupManager.getGroupMemberList(groupMemberListRequest, type, listener);
    }

    /**
     * Connection listeners go to ImLongConnectManager directly rather than through ImCenter.
     */
    @Override
    public void registerLongConnectionListener(ImLongConnectionListener imLongConnectionListener) {
        ImLongConnectManager.getInstance().registerListener(imLongConnectionListener);
    }

    /**
     * Takes the same listener instance used at registration, matching
     * registerLongConnectionListener.
     */
    @Override
    public void unRegisterImLongConnectionListener(ImLongConnectionListener imLongConnectionListener) {
        ImLongConnectManager.getInstance().unRegisterListener(imLongConnectionListener);
    }

    /**
     * Registration takes a type token bounded like the login entity; the matching unregister takes
     * only the listener.
     */
    @Override
    public <T extends NWImBaseUserInfoEntity> void registerUserUpdateListener(Class<T> type, OnUserUpdateListenerListener<T> listener) {
        ImCenter.getInstance().userInfoManager.registerUserUpdateListener(type, listener);
    }

    @Override
    public <T extends NWImBaseUserInfoEntity> void unRegisterUserUpdateListener(OnUserUpdateListenerListener<T> listener) {
        ImCenter.getInstance().userInfoManager.unRegisterUserUpdateListener(listener);
    }

    /**
     * No listener is passed, so this call hands nothing back to its caller directly. It is
     * forwarded to chatManager's requestNewMsgsByUser with the message type token.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void requestNewChatMsgs(NWChatMessageRequest messageRequest, Class<T> messageType) {
        ImCenter.getInstance().chatManager.requestNewMsgsByUser(messageRequest, messageType);
    }

    /**
     * Unlike most calls here, this takes no type token; its dedicated listener type carries the
     * outcome.
     */
    @Override
    public void deleteMessage(NWDeleteMessageRequest request, OnDeleteMessageListener listener) {
        ImCenter.getInstance().chatManager.deleteMessage(request, listener);
    }

    /**
     * Also uses no type token; the clear request and its own listener go to chatManager.
     */
    @Override
    public void clearConversationMessage(NWClearConversationMessageRequest request, OnClearConversationMessageListener listener) {
        ImCenter.getInstance().chatManager.clearConversationMessage(request, listener);
    }


    /**
     * Matches the list calls' pattern: a request, a conversation type token and a listener typed
     * by it.
     */
    @Override
    public <T extends NWConversationEntity<?, ?>> void getConversationsWithTargetIds(NWGetConversationWithTargetIdRequest request, Class<T> type, GetConversationsWithTargetIdsListener<T> listener) {
        ImCenter.getInstance().conversationManager.getConversationsWithTargetIds(request, type, listener);
    }

    /**
     * Notification status, draft saving and draft clearing are all handled by conversationManager,
     * not chatManager.
     */
    @Override
    public void setConversationNotificationStatus(NWSetConversationNotificationRequest request, ConversationsNotificationListener listener) {
        ImCenter.getInstance().conversationManager.setConversationNotificationStatus(request, listener);
    }

    @Override
    public void saveTextMessageDraft(NWSaveDraftRequest request, MessageDraftListener listener) {
        ImCenter.getInstance().conversationManager.saveTextMessageDraft(request, listener);
    }

    /**
     * Shares the MessageDraftListener type with saveTextMessageDraft, so one listener
     * implementation can serve both calls.
     */
    @Override
    public void clearTextMessageDraft(NWClearDraftRequest request, MessageDraftListener listener) {
        ImCenter.getInstance().conversationManager.clearTextMessageDraft(request, listener);
    }

    /**
     * Recall is routed to chatManager with its own listener type and no type token.
     */
    @Override
    public void recallMessage(NWRecallMessageRequest request, OnRecallListener listener) {
        ImCenter.getInstance().chatManager.recallMessage(request, listener);
    }

    @Override
    public void registerMsgStatusListener(OnMsgStatusListener listener) {
        ImCenter.getInstance().chatManager.registerMsgStatusListener(listener);
    }

    /**
     * Takes no argument, unlike the register call above, so it cannot name which listener to
     * remove.
     */
    @Override
    public void unregisterMsgStatusListener() {
        ImCenter.getInstance().chatManager.unregisterMsgStatusListener();
    }
}
