package com.obronix.common.newimcomponent.api;

import android.content.Context;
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
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

/**
 * IM 服务 (实现: impl.ImServiceImpl; NewImComponent 把它注册到 ServiceLocator)
 */
public interface NvwaImService {

    void init();

    void init(Context appContext);

    void login(long userId, Object loginExtraObj);

    <T extends NWImBaseUserInfoEntity> void login(T userInfo);

    <T extends NWImBaseUserInfoEntity> void updateUserModel(T userInfo);

    <T extends BaseMessageContent> void registerContentType(int type, Class<T> resultType);

    void logout();

    <T extends NWConversationEntity<?, ?>> void getConversationList(NWConversationListRequest request, Class<T> convType, ConversationListListener<T> listener);

    <T extends NWConversationEntity<?, ?>> void getConversationHistoryList(NWConversationListRequest request, Class<T> convType, ConversationListListener<T> listener);

    <T extends NWConversationEntity<?,?>> void updateConversationTopStatus(NWConversationTopStatusRequest request, Class<T> c, ConversationTopStatusListener<T> listener);

    void clearConversationAllUnread(OnClearAllUnreadListener listener);

    <T extends NWConversationEntity<?, ?>> void registerConversationListener(Class<T> convType, OnNewConversationListener<T> listener);

    void unRegisterNewConversationListener(OnNewConversationListener<?> listener);

    void registerTotalUnReadCountListener(TotalUnreadCountChangeListener listener);

    void unRegisterTotalUnReadCountListener(TotalUnreadCountChangeListener listener);

    <T extends NWRspDeleteConversationEntity<?>> void deleteConversation(NWDeleteConversationRequest request, Class<T> convType, CommonListener<T> listener);

    <T extends NWRspTotalUnReadCountEntity<?>> void getTotalUnreadCount(NWTotalUnreadCountRequest request, Class<T> convType, CommonListener<T> listener);

    <T extends NWRspMarkConversationReadEntity<?>> void markConversationMessageRead(NWMarkConversationReadRequest request, Class<T> convType, CommonListener<T> listener);

    <T extends NWConversationEntity<?,?>> void registerConversationPropertyUpdateListener(Class<T> type, ConversationPropertyUpdateListener<T> listener);

    void unRegisterConversationPropertyUpdateLister();

    <T extends NWChatMessageEntity<?>> void getChatMessageList(NWChatMessageRequest messageRequest, Class<T> messageType, ChatMessageListener<T> listener);

    <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(NWChatMessageRequest messageRequest, Class<T> messageType, ChatMessageListener<T> listener);

    <T extends NWChatMessageEntity<?>> void registerNewChatMessageListener(long targetId, int type, Class<T> messageType, OnNewChatMessageListener<T> listener);

    void unRegisterNewChatMessageListener();

    <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(NWSendPrivateTextMsgRequest textMsgRequest, Class<T> type, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(NWSendPrivateImageMsgRequest imageMsgRequest, Class<T> type, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void sendPrivateVoiceMessage(NWSendPrivateVoiceMsgRequest voiceMsgRequest, Class<T> type, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(NWSendPrivateCustomMsgRequest<?> customMsgRequest, Class<T> type, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(NWSendGroupTextMsgRequest textMsgRequest, Class<T> type, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(NWSendGroupImageMsgRequest groupImageMsgRequest, Class<T> type, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void sendGroupVoiceMessage(NWSendGroupVoiceMsgRequest voiceMsgRequest, Class<T> type, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(NWSendGroupCustomMsgRequest<?> customMsgRequest, Class<T> type, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void sendTextAtMessage(NWSendTextAtMsgRequest request, Class<T> type, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void resendPrivateMsg(NWResendPrivateMsgRequest<T> request, SendMsgListener<T> listener);

    <T extends NWChatMessageEntity<?>> void resendGroupMsg(NWResendGroupMsgRequest<T> request, SendMsgListener<T> listener);

    <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(NWInsertMessageRequest<C> request, Class<T> t, CommonListener<T> listener);

    <T extends NWGroupInfoEntity<?>> void createGroup(NWCreateGroupRequest createGroupRequest, Class<T> type, CommonListener<T> listener);

    <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest joinGroupRequest, Class<T> type, CommonListener<T> listener);

    <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest quitGroupRequest, Class<T> type, CommonListener<T> listener);

    <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest kickoutGroupRequest, Class<T> type, CommonListener<T> listener);

    <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest dismissGroupRequest, Class<T> type, CommonListener<T> listener);

    <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest groupMemberListRequest, Class<T> type, CommonListener<T> listener);

    void registerLongConnectionListener(ImLongConnectionListener imLongConnectionListener);

    void unRegisterImLongConnectionListener(ImLongConnectionListener imLongConnectionListener);

    <T extends NWImBaseUserInfoEntity> void registerUserUpdateListener(Class<T> type, OnUserUpdateListenerListener<T> listener);

    <T extends NWImBaseUserInfoEntity> void unRegisterUserUpdateListener(OnUserUpdateListenerListener<T> listener);

    <T extends NWChatMessageEntity<?>> void requestNewChatMsgs(NWChatMessageRequest messageRequest, Class<T> messageType);

    void deleteMessage(NWDeleteMessageRequest request, OnDeleteMessageListener listener);

    void clearConversationMessage(NWClearConversationMessageRequest request, OnClearConversationMessageListener listener);

    <T extends NWConversationEntity<?, ?>> void getConversationsWithTargetIds(NWGetConversationWithTargetIdRequest request, Class<T> type, GetConversationsWithTargetIdsListener<T> listener);

    void setConversationNotificationStatus(NWSetConversationNotificationRequest request, ConversationsNotificationListener listener);

    void saveTextMessageDraft(NWSaveDraftRequest request, MessageDraftListener listener);

    void clearTextMessageDraft(NWClearDraftRequest request, MessageDraftListener listener);

    void recallMessage(NWRecallMessageRequest request, OnRecallListener listener);

    void registerMsgStatusListener(OnMsgStatusListener listener);

    void unregisterMsgStatusListener();
}
