/*
 * Implements NvwaImService by forwarding each call, with its arguments unchanged, to the object
 * returned by ImManager.getInstance() or MessageContentRegistry.getInstance(). It holds no state
 * of its own, and every method looks the instance up again rather than caching it. Lifecycle and
 * long-connection listener calls go to ImManager itself. Chat-message reads, sends, resends,
 * inserts and the new-message listener go to its connector field. Conversation lists, unread
 * counts, read marks, deletions and conversation listeners go to its heartbeat field, and group
 * operations go to its messageDispatcher field.
 */
package im.service;

import com.obronix.common.newimcomponent.api.NvwaImService;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ConversationListListener;
import com.obronix.common.newimcomponent.api.listener.ConversationPropertyUpdateListener;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnNewConversationListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.listener.TotalUnreadCountChangeListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspDeleteConversationEntity;
import com.obronix.common.newimcomponent.api.model.NWRspMarkConversationReadEntity;
import com.obronix.common.newimcomponent.api.model.NWRspTotalUnReadCountEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWConversationListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteConversationRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWMarkConversationReadRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendGroupMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWTotalUnreadCountRequest;
import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspDismissGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspjoinGroupEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import app.im.ImManager;
import app.im.message.MessageContentRegistry;

public class ImServiceImpl implements NvwaImService {

    /**
     * Delegates straight to ImManager; no check here that it has not already been initialized.
     */
    @Override
    public void init() {
        ImManager.getInstance().initialize();
    }

    /**
     * uid and extra reach ImManager as given; extra is an untyped Object, so its expected shape is
     * set by ImManager, not here.
     */
    @Override
    public void login(long uid, Object extra) {
        ImManager.getInstance().login(uid,extra);
    }

    /**
     * Forwards with no arguments; any state the session holds is dropped by ImManager, not in this
     * class.
     */
    @Override
    public void logout() {
        ImManager.getInstance().logout();
    }

    /**
     * Adds the listener on ImManager itself, not on one of its connector, heartbeat or
     * messageDispatcher fields.
     */
    @Override
    public void registerLongConnectionListener(ImLongConnectionListener imLongConnectionListener) {
        ImManager.getInstance().addListener(imLongConnectionListener);
    }

    /**
     * Removal uses the same ImManager method family as registration, so the same listener instance
     * must be passed to undo it.
     */
    @Override
    public void unRegisterImLongConnectionListener(ImLongConnectionListener imLongConnectionListener) {
        ImManager.getInstance().removeListener(imLongConnectionListener);
    }

    /**
     * History reads for messages go to the connector; aClass and the listener share T, so the
     * listener's type is fixed by the class passed.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(NWChatMessageRequest nwChatMessageRequest, Class<T> aClass, ChatMessageListener<T> chatMessageListener) {
        ImManager.getInstance().connector.getChatMessageHistoryList(nwChatMessageRequest,aClass,chatMessageListener);
    }

    /**
     * Conversation history goes to heartbeat, not connector, unlike the message history call
     * above.
     */
    @Override
    public <T extends NWConversationEntity<?>> void getConversationHistoryList(NWConversationListRequest nwConversationListRequest, Class<T> aClass, ConversationListListener<T> conversationListListener) {
        ImManager.getInstance().heartbeat.getConversationHistoryList(nwConversationListRequest,aClass,conversationListListener);
    }

    /**
     * Same routing as the message history call: the request, result class and listener go to the
     * connector unchanged.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void getChatMessageList(NWChatMessageRequest nwChatMessageRequest, Class<T> aClass, ChatMessageListener<T> chatMessageListener) {
        ImManager.getInstance().connector.getChatMessageList(nwChatMessageRequest,aClass,chatMessageListener);
    }

    /**
     * Current conversation list goes to heartbeat with the same three arguments as the history
     * variant.
     */
    @Override
    public <T extends NWConversationEntity<?>> void getConversationList(NWConversationListRequest nwConversationListRequest, Class<T> aClass, ConversationListListener<T> conversationListListener) {
        ImManager.getInstance().heartbeat.getConversationList(nwConversationListRequest,aClass,conversationListListener);
    }

    /**
     * T is bound to NWRspTotalUnReadCountEntity, so only that response family can be requested
     * through this call.
     */
    @Override
    public <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest nwTotalUnreadCountRequest, Class<T> aClass, CommonListener<T> commonListener) {
        ImManager.getInstance().heartbeat.getTotalUnreadCount(nwTotalUnreadCountRequest,aClass,commonListener);
    }


    /**
     * Conversation push listeners live on heartbeat, next to the conversation list calls.
     */
    @Override
    public <T extends NWConversationEntity<?>> void registerConversationListener(Class<T> aClass, OnNewConversationListener<T> onNewConversationListener) {
        ImManager.getInstance().heartbeat.registerConversationListener(aClass,onNewConversationListener);
    }

    /**
     * Takes a wildcard-typed listener, so any listener registered above can be passed back
     * regardless of its T.
     */
    @Override
    public void unRegisterNewConversationListener(OnNewConversationListener<?> onNewConversationListener) {
        ImManager.getInstance().heartbeat.unRegisterNewConversationListener(onNewConversationListener);
    }

    /**
     * The only method not routed through ImManager: the integer content type and its
     * BaseMessageContent subclass go to MessageContentRegistry.
     */
    @Override
    public <T extends BaseMessageContent> void registerContentType(int i, Class<T> aClass) {
        MessageContentRegistry.getInstance().register(i,aClass);
    }

    /**
     * id and type are passed through untouched together with the class and listener; their meaning
     * is set by the connector.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void registerNewChatMessageListener(long id, int type, Class<T> clazz, OnNewChatMessageListener<T> onNewChatMessageListener) {
        ImManager.getInstance().connector.registerNewChatMessageListener(id,type,clazz,onNewChatMessageListener);
    }

    /**
     * Takes no listener argument, so the connector alone decides which registration is removed.
     */
    @Override
    public void unRegisterNewChatMessageListener() {
        ImManager.getInstance().connector.unRegisterNewChatMessageListener();
    }

    /**
     * Unread-count change listeners are kept by heartbeat, the same field that serves
     * getTotalUnreadCount.
     */
    @Override
    public void registerTotalUnReadCountListener(TotalUnreadCountChangeListener totalUnreadCountChangeListener) {
        ImManager.getInstance().heartbeat.registerTotalUnReadCountListener(totalUnreadCountChangeListener);
    }

    /**
     * Must receive the listener instance given to the register call for heartbeat to match it.
     */
    @Override
    public void unRegisterTotalUnReadCountListener(TotalUnreadCountChangeListener totalUnreadCountChangeListener) {
        ImManager.getInstance().heartbeat.unRegisterTotalUnReadCountListener(totalUnreadCountChangeListener);
    }

    /**
     * Property-update listeners are typed by the conversation class, like
     * registerConversationListener.
     */
    @Override
    public <T extends NWConversationEntity<?>> void registerConversationPropertyUpdateListener(Class<T> aClass, ConversationPropertyUpdateListener<T> conversationPropertyUpdateListener) {
        ImManager.getInstance().heartbeat.registerConversationPropertyUpdateListener(aClass,conversationPropertyUpdateListener);
    }

    /**
     * No argument is forwarded, so removal does not depend on which listener was registered.
     */
    @Override
    public void unRegisterConversationPropertyUpdateLister() {
        ImManager.getInstance().heartbeat.unRegisterConversationPropertyUpdateListener();
    }

    /**
     * Send calls all go to the connector; text, image and custom variants differ only in the
     * request type.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(NWSendGroupTextMsgRequest nwSendGroupTextMsgRequest, Class<T> aClass, SendMsgListener<T> sendMsgListener) {
        ImManager.getInstance().connector.sendGroupTextMessage(nwSendGroupTextMsgRequest,aClass,sendMsgListener);
    }

    /**
     * Private text send, same routing and argument order as the group text send.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(NWSendPrivateTextMsgRequest nwSendPrivateTextMsgRequest, Class<T> aClass, SendMsgListener<T> sendMsgListener) {
        ImManager.getInstance().connector.sendPrivateTextMessage(nwSendPrivateTextMsgRequest,aClass,sendMsgListener);
    }

    /**
     * Group image send: request, result class and listener are forwarded as given.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(NWSendGroupImageMsgRequest nwSendGroupImageMsgRequest, Class<T> aClass, SendMsgListener<T> sendMsgListener) {
        ImManager.getInstance().connector.sendGroupImageMessage(nwSendGroupImageMsgRequest,aClass,sendMsgListener);
    }

    /**
     * Private image send, forwarded like the group variant.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(NWSendPrivateImageMsgRequest nwSendPrivateImageMsgRequest, Class<T> aClass, SendMsgListener<T> sendMsgListener) {
        ImManager.getInstance().connector.sendPrivateImageMessage(nwSendPrivateImageMsgRequest,aClass,sendMsgListener);
    }

    /**
     * The custom request uses a wildcard payload type, so any payload class is accepted here.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(NWSendGroupCustomMsgRequest<?> nwSendGroupCustomMsgRequest, Class<T> aClass, SendMsgListener<T> sendMsgListener) {
        ImManager.getInstance().connector.sendGroupCustomMessage(nwSendGroupCustomMsgRequest,aClass,sendMsgListener);
    }

    /**
     * Private custom send, mirroring the group custom send.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(NWSendPrivateCustomMsgRequest<?> nwSendPrivateCustomMsgRequest, Class<T> aClass, SendMsgListener<T> sendMsgListener) {
        ImManager.getInstance().connector.sendPrivateCustomMessage(nwSendPrivateCustomMsgRequest,aClass,sendMsgListener);
    }


    /**
     * Takes no result class; T comes from the request's own type parameter and ties it to the
     * listener.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void resendGroupMsg(NWResendGroupMsgRequest<T> nwResendGroupMsgRequest, SendMsgListener<T> sendMsgListener) {
        ImManager.getInstance().connector.resendGroupMsg(nwResendGroupMsgRequest,sendMsgListener);
    }

    /**
     * Private resend, forwarded like the group resend with T carried by the request.
     */
    @Override
    public <T extends NWChatMessageEntity<?>> void resendPrivateMsg(NWResendPrivateMsgRequest<T> nwResendPrivateMsgRequest, SendMsgListener<T> sendMsgListener) {
        ImManager.getInstance().connector.resendPrivateMsg(nwResendPrivateMsgRequest,sendMsgListener);
    }

    /**
     * Read marks go to heartbeat, alongside the unread-count calls.
     */
    @Override
    public <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(NWMarkConversationReadRequest nwMarkConversationReadRequest, Class<T> aClass, CommonListener<T> commonListener) {
        ImManager.getInstance().heartbeat.markConversationMessageRead(nwMarkConversationReadRequest,aClass,commonListener);
    }

    /**
     * Conversation deletion is also handled by heartbeat.
     */
    @Override
    public <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest nwDeleteConversationRequest, Class<T> aClass, CommonListener<T> commonListener) {
        ImManager.getInstance().heartbeat.deleteConversation(nwDeleteConversationRequest,aClass,commonListener);
    }

    /**
     * Group calls all go to messageDispatcher; the response type is bounded by NWGroupInfoEntity.
     */
    @Override
    public <T extends NWGroupInfoEntity<?>> void createGroup(NWCreateGroupRequest nwCreateGroupRequest, Class<T> aClass, CommonListener<T> commonListener) {
        ImManager.getInstance().messageDispatcher.createGroup(nwCreateGroupRequest,aClass,commonListener);
    }

    /**
     * Dismissal reply is typed by NWRspDismissGroupEntity.
     */
    @Override
    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest nwDismissGroupRequest, Class<T> aClass, CommonListener<T> commonListener) {
        ImManager.getInstance().messageDispatcher.dismissGroup(nwDismissGroupRequest,aClass,commonListener);
    }

    /**
     * Join goes to messageDispatcher like the other group calls.
     */
    @Override
    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest nwJoinGroupRequest, Class<T> aClass, CommonListener<T> commonListener) {
        ImManager.getInstance().messageDispatcher.joinGroup(nwJoinGroupRequest,aClass,commonListener);
    }

    /**
     * Kick-out reply is typed by NWRspKickoutGroupEntity.
     */
    @Override
    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest nwKickoutGroupRequest, Class<T> aClass, CommonListener<T> commonListener) {
        ImManager.getInstance().messageDispatcher.kickoutGroup(nwKickoutGroupRequest,aClass,commonListener);
    }


    /**
     * The member-list response has two type parameters, both left open here.
     */
    @Override
    public <T extends  NWRspGroupMemberListEntity<?,?>> void getGroupMemberList(NWGetGroupMemberListRequest nwGetGroupMemberListRequest, Class<T> aClass, CommonListener<T> commonListener) {
        ImManager.getInstance().messageDispatcher.getGroupMemberList(nwGetGroupMemberListRequest,aClass,commonListener);
    }

    /**
     * Quit goes to messageDispatcher with its request, class and listener.
     */
    @Override
    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest nwQuitGroupRequest, Class<T> aClass, CommonListener<T> commonListener) {
        ImManager.getInstance().messageDispatcher.quitGroup(nwQuitGroupRequest,aClass,commonListener);
    }

    /**
     * C types the request's message content and T the returned entity; both pass to the connector
     * as given.
     */
    @Override
    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(NWInsertMessageRequest<C> nwInsertMessageRequest, Class<T> aClass, CommonListener<T> commonListener) {
        ImManager.getInstance().connector.insertMessage(nwInsertMessageRequest,aClass,commonListener);
    }
}
