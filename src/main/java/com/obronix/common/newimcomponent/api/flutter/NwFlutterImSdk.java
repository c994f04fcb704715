package com.obronix.common.newimcomponent.api.flutter;

import android.content.Context;

import com.obronix.common.newimcomponent.api.NvwaImService;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;
import com.obronix.common.newimcomponent.api.listener.OnDeleteMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnMsgStatusListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnRecallListener;
import com.obronix.common.newimcomponent.api.listener.OnUserUpdateListenerListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWCreateGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDismissGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWGetGroupMemberListRequest;
import com.obronix.common.newimcomponent.api.model.request.NWInsertMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWJoinGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWKickoutGroupRequest;
import com.obronix.common.newimcomponent.api.model.request.NWQuitGroupRequest;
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
import com.obronix.common.newimcomponent.api.model.response.NWGroupInfoEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspDismissGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspGroupMemberListEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspKickoutGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspQuitGroupEntity;
import com.obronix.common.newimcomponent.api.model.response.NWRspjoinGroupEntity;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import app.im.ImServiceLocator;

/**
 * Flutter 插件使用的 IM 入口: 调用 ServiceLocator 中的 NvwaImService, 消息内容为 Flutter 的 Map
 */
public class NwFlutterImSdk implements NvwaImFlutterService {

    private static class Holder {
        private static final NwFlutterImSdk INSTANCE = new NwFlutterImSdk();
    }

    public static NwFlutterImSdk getInstance() {
        return Holder.INSTANCE;
    }

    private NwFlutterImSdk() {
    }

    private NvwaImService service() {
        return ImServiceLocator.getImService();
    }

    public void init(Context context) {
        service().init(context);
    }

    @Override
    public void registerFlutterContentType(int contentType) {
        service().registerContentType(contentType, NwFlutterContentWrapper.class);
    }

    public <T extends NWImBaseUserInfoEntity> void login(T userInfo) {
        service().login(userInfo);
    }

    public void logout() {
        service().logout();
    }

    public <T extends NWImBaseUserInfoEntity> void updateUserModel(T userInfo) {
        service().updateUserModel(userInfo);
    }

    public void registerLongConnectionListener(ImLongConnectionListener listener) {
        service().registerLongConnectionListener(listener);
    }

    public void unRegisterImLongConnectionListener(ImLongConnectionListener listener) {
        service().unRegisterImLongConnectionListener(listener);
    }

    public <T extends NWImBaseUserInfoEntity> void registerUserUpdateListener(Class<T> type, OnUserUpdateListenerListener<T> listener) {
        service().registerUserUpdateListener(type, listener);
    }

    public <T extends NWImBaseUserInfoEntity> void unRegisterUserUpdateListener(OnUserUpdateListenerListener<T> listener) {
        service().unRegisterUserUpdateListener(listener);
    }

    public <T extends NWChatMessageEntity<?>> void registerNewChatMessageListener(long targetId, int type, Class<T> messageType, OnNewChatMessageListener<T> listener) {
        service().registerNewChatMessageListener(targetId, type, messageType, listener);
    }

    public void unRegisterNewChatMessageListener() {
        service().unRegisterNewChatMessageListener();
    }

    public <T extends NWChatMessageEntity<?>> void getChatMessageList(NWChatMessageRequest request, Class<T> messageType, ChatMessageListener<T> listener) {
        service().getChatMessageList(request, messageType, listener);
    }

    public <T extends NWChatMessageEntity<?>> void getChatMessageHistoryList(NWChatMessageRequest request, Class<T> messageType, ChatMessageListener<T> listener) {
        service().getChatMessageHistoryList(request, messageType, listener);
    }

    public <T extends NWChatMessageEntity<?>> void sendPrivateTextMessage(NWSendPrivateTextMsgRequest request, Class<T> type, SendMsgListener<T> listener) {
        service().sendPrivateTextMessage(request, type, listener);
    }

    public <T extends NWChatMessageEntity<?>> void sendPrivateImageMessage(NWSendPrivateImageMsgRequest request, Class<T> type, SendMsgListener<T> listener) {
        service().sendPrivateImageMessage(request, type, listener);
    }

    public <T extends NWChatMessageEntity<?>> void sendPrivateVoiceMessage(NWSendPrivateVoiceMsgRequest request, Class<T> type, SendMsgListener<T> listener) {
        service().sendPrivateVoiceMessage(request, type, listener);
    }

    public <T extends NWChatMessageEntity<?>> void sendPrivateCustomMessage(NWSendPrivateCustomMsgRequest<?> request, Class<T> type, SendMsgListener<T> listener) {
        service().sendPrivateCustomMessage(request, type, listener);
    }

    public <T extends NWChatMessageEntity<?>> void sendGroupTextMessage(NWSendGroupTextMsgRequest request, Class<T> type, SendMsgListener<T> listener) {
        service().sendGroupTextMessage(request, type, listener);
    }

    public <T extends NWChatMessageEntity<?>> void sendGroupImageMessage(NWSendGroupImageMsgRequest request, Class<T> type, SendMsgListener<T> listener) {
        service().sendGroupImageMessage(request, type, listener);
    }

    public <T extends NWChatMessageEntity<?>> void sendGroupVoiceMessage(NWSendGroupVoiceMsgRequest request, Class<T> type, SendMsgListener<T> listener) {
        service().sendGroupVoiceMessage(request, type, listener);
    }

    public <T extends NWChatMessageEntity<?>> void sendGroupCustomMessage(NWSendGroupCustomMsgRequest<?> request, Class<T> type, SendMsgListener<T> listener) {
        service().sendGroupCustomMessage(request, type, listener);
    }

    public <T extends NWChatMessageEntity<?>> void sendTextAtMessage(NWSendTextAtMsgRequest request, Class<T> type, SendMsgListener<T> listener) {
        service().sendTextAtMessage(request, type, listener);
    }

    public <T extends NWChatMessageEntity<?>> void resendPrivateMsg(NWResendPrivateMsgRequest<T> request, SendMsgListener<T> listener) {
        service().resendPrivateMsg(request, listener);
    }

    public <T extends NWChatMessageEntity<?>> void resendGroupMsg(NWResendGroupMsgRequest<T> request, SendMsgListener<T> listener) {
        service().resendGroupMsg(request, listener);
    }

    public <C extends BaseMessageContent, T extends NWChatMessageEntity<?>> void insertMessage(NWInsertMessageRequest<C> request, Class<T> type, CommonListener<T> listener) {
        service().insertMessage(request, type, listener);
    }

    public void deleteMessage(NWDeleteMessageRequest request, OnDeleteMessageListener listener) {
        service().deleteMessage(request, listener);
    }

    public void recallMessage(NWRecallMessageRequest request, OnRecallListener listener) {
        service().recallMessage(request, listener);
    }

    public void registerMsgStatusListener(OnMsgStatusListener listener) {
        service().registerMsgStatusListener(listener);
    }

    public void unregisterMsgStatusListener() {
        service().unregisterMsgStatusListener();
    }

    public <T extends NWGroupInfoEntity<?>> void createGroup(NWCreateGroupRequest request, Class<T> type, CommonListener<T> listener) {
        service().createGroup(request, type, listener);
    }

    public <T extends NWRspjoinGroupEntity<?>> void joinGroup(NWJoinGroupRequest request, Class<T> type, CommonListener<T> listener) {
        service().joinGroup(request, type, listener);
    }

    public <T extends NWRspQuitGroupEntity<?>> void quitGroup(NWQuitGroupRequest request, Class<T> type, CommonListener<T> listener) {
        service().quitGroup(request, type, listener);
    }

    public <T extends NWRspKickoutGroupEntity<?>> void kickoutGroup(NWKickoutGroupRequest request, Class<T> type, CommonListener<T> listener) {
        service().kickoutGroup(request, type, listener);
    }

    public <T extends NWRspDismissGroupEntity<?>> void dismissGroup(NWDismissGroupRequest request, Class<T> type, CommonListener<T> listener) {
        service().dismissGroup(request, type, listener);
    }

    public <T extends NWRspGroupMemberListEntity<?, ?>> void getGroupMemberList(NWGetGroupMemberListRequest request, Class<T> type, CommonListener<T> listener) {
        service().getGroupMemberList(request, type, listener);
    }
}
