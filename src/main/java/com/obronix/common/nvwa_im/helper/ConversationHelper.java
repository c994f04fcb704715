package com.obronix.common.nvwa_im.helper;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.OnDeleteMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnMsgStatusListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.OnRecallListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.NWMsgStatusEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWDeleteMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWRecallMessageRequest;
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
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.NvwaImSdkDelegate;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;
import com.obronix.common.nvwa_im.entity.ResponseMap;
import com.obronix.common.nvwa_im.entity.request.NWChatMessageRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWDeleteMessageRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWInsertMessageRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWRecallMessageRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWResendGroupMsgRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWResendPrivateMsgRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWSendAtMsgRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWSendGroupCustomMsgRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWSendGroupImageMsgRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWSendGroupTextMsgRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWSendGroupVoiceMsgRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWSendPrivateCustomMsgRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWSendPrivateImageMsgRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWSendPrivateTextMsgRequestForFlutter;
import com.obronix.common.nvwa_im.entity.request.NWSendPrivateVoiceMsgRequestForFlutter;
import com.obronix.common.nvwa_im.util.NumberUtil;
import com.obronix.common.nvwa_im.util.NvwaImGsonUtil;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class ConversationHelper {

    NvwaImSdkDelegate mRegisterMethodHandler;

    private OnNewChatMessageListener mOnNewChatMessageListener;

    private OnMsgStatusListener mOnMsgStatusListener;

    public ConversationHelper(NvwaImSdkDelegate mapInterface){
        this.mRegisterMethodHandler = mapInterface;
    }

    public void init(){
        mRegisterMethodHandler.registerMethod("registerNewChatMessageListener",
                (methodCall, result) -> registerNewChatMessageListener(methodCall,result));
        mRegisterMethodHandler.registerMethod("unRegisterNewChatMessageListener",
                (methodCall, result) -> unRegisterNewChatMessageListener(methodCall,result));

        //发送消息
        mRegisterMethodHandler.registerMethod("sendPrivateTextMessage",
                (methodCall, result) -> sendPrivateTextMessage(methodCall,result));
        mRegisterMethodHandler.registerMethod("sendGroupTextMessage",
                (methodCall, result) -> sendGroupTextMessage(methodCall,result));
        mRegisterMethodHandler.registerMethod("sendPrivateImageMessage",
                (methodCall, result) -> sendPrivateImageMessage(methodCall,result));
        mRegisterMethodHandler.registerMethod("sendGroupImageMessage",
                (methodCall, result) -> sendGroupImageMessage(methodCall,result));
        mRegisterMethodHandler.registerMethod("sendPrivateVoiceMessage",
                (methodCall, result) -> sendPrivateVoiceMessage(methodCall,result));
        mRegisterMethodHandler.registerMethod("sendGroupVoiceMessage",
                (methodCall, result) -> sendGroupVoiceMessage(methodCall,result));
        mRegisterMethodHandler.registerMethod("sendTextAtMessage",
                (methodCall, result) -> sendTextAtMessage(methodCall,result));
        mRegisterMethodHandler.registerMethod("resendPrivateMsg",
                (methodCall, result) -> resendPrivateMsg(methodCall,result));
        mRegisterMethodHandler.registerMethod("resendGroupMsg",
                this::resendGroupMsg);


        //获取消息
        mRegisterMethodHandler.registerMethod("getChatMessageList",
                (methodCall, result) -> getChatMessageList(methodCall,result));
        mRegisterMethodHandler.registerMethod("getChatMessageHistoryList",
                (methodCall, result) -> getChatMessageHistoryList(methodCall,result));

        mRegisterMethodHandler.registerMethod("sendPrivateCustomMessage",
                (methodCall, result) -> sendPrivateCustomMessage(methodCall,result));
        mRegisterMethodHandler.registerMethod("sendGroupCustomMessage",
                (methodCall, result) -> sendGroupCustomMessage(methodCall,result));
        mRegisterMethodHandler.registerMethod("insertMessage",
                (methodCall, result) -> insertMessage(methodCall,result));

        mRegisterMethodHandler.registerMethod("deleteMessage",
                (methodCall, result) -> deleteMessage(methodCall,result));

        mRegisterMethodHandler.registerMethod("recallMessage",
                (methodCall, result) -> recallMessage(methodCall,result));

        mRegisterMethodHandler.registerMethod("registerMsgStatusListener",
                (methodCall, result) -> registerMsgStatusListener(methodCall,result));
        mRegisterMethodHandler.registerMethod("unregisterMsgStatusListener",
                (methodCall, result) -> unregisterMsgStatusListener(methodCall,result));
    }

    private void sendPrivateTextMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = NumberUtil.parseLong(methodCall.argument("message_tag"));
        NWSendPrivateTextMsgRequest request = NWSendPrivateTextMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendPrivateTextMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResponseMap.createSuccessMap());
    }

    private void sendGroupTextMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = NumberUtil.parseLong(methodCall.argument("message_tag"));
        NWSendGroupTextMsgRequest request = NWSendGroupTextMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendGroupTextMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResponseMap.createSuccessMap());

    }

    private void sendPrivateImageMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = NumberUtil.parseLong(methodCall.argument("message_tag"));
        NWSendPrivateImageMsgRequest request = NWSendPrivateImageMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendPrivateImageMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResponseMap.createSuccessMap());

    }

    private void sendGroupImageMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = NumberUtil.parseLong(methodCall.argument("message_tag"));
        NWSendGroupImageMsgRequest request = NWSendGroupImageMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendGroupImageMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResponseMap.createSuccessMap());

    }

    private void sendPrivateVoiceMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = NumberUtil.parseLong(methodCall.argument("message_tag"));
        NWSendPrivateVoiceMsgRequest request = NWSendPrivateVoiceMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendPrivateVoiceMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResponseMap.createSuccessMap());

    }

    private void sendGroupVoiceMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = NumberUtil.parseLong(methodCall.argument("message_tag"));
        NWSendGroupVoiceMsgRequest request = NWSendGroupVoiceMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendGroupVoiceMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResponseMap.createSuccessMap());

    }

    private void sendGroupCustomMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = NumberUtil.parseLong(methodCall.argument("message_tag"));
        NWSendGroupCustomMsgRequest<BaseMessageContent> request = NWSendGroupCustomMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendGroupCustomMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResponseMap.createSuccessMap());

    }

    private void sendPrivateCustomMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = NumberUtil.parseLong(methodCall.argument("message_tag"));
        NWSendPrivateCustomMsgRequest<BaseMessageContent> request = NWSendPrivateCustomMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendPrivateCustomMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResponseMap.createSuccessMap());

    }

    private void sendTextAtMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = NumberUtil.parseLong(methodCall.argument("message_tag"));
        NWSendTextAtMsgRequest request = NWSendAtMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendTextAtMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResponseMap.createSuccessMap());

    }

    private void resendPrivateMsg(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = NumberUtil.parseLong(methodCall.argument("message_tag"));
        NWResendPrivateMsgRequest request = NWResendPrivateMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().resendPrivateMsg(request,new NwImSendMsgListener(messageTag));

        result.success(ResponseMap.createSuccessMap());
    }

    public void resendGroupMsg(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = NumberUtil.parseLong(methodCall.argument("message_tag"));
        NWResendGroupMsgRequestForFlutter request = NWResendGroupMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().resendGroupMsg(request,new NwImSendMsgListener(messageTag));

        result.success(ResponseMap.createSuccessMap());
    }

    private void insertMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = NumberUtil.parseLong(methodCall.argument("message_tag"));
        NWInsertMessageRequestForFlutter request = NWInsertMessageRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().insertMessage(request, NWChatMessageEntityForFlutter.class, new CommonListener<NWChatMessageEntityForFlutter>() {
            @Override
            public void onSuccess(NWChatMessageEntityForFlutter response) {
                NvwaImGsonUtil.getInstance().toJsonAsync(response, new Action1<Map>() {
                    @Override
                    public void call(final Map message) {
                        Map<String, Object> payloadMap = new HashMap<>();
                        payloadMap.put("message", message);
                        payloadMap.put("message_tag", messageTag);
                        insertMessageCallback(ResponseMap.createSuccessMap(payloadMap));
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                Map<String, Object> payloadMap = new HashMap<>();
                payloadMap.put("message_tag", messageTag);
                insertMessageCallback(ResponseMap.createFailMap(code, msg, payloadMap));
            }
        });

        result.success(ResponseMap.createSuccessMap());
    }

    private void getChatMessageList(MethodCall methodCall, MethodChannel.Result result){
        NWChatMessageRequest request = NWChatMessageRequestForFlutter.create(methodCall);

        NwFlutterImSdk.getInstance().getChatMessageList(request, NWChatMessageEntityForFlutter.class, new ChatMessageListener<NWChatMessageEntityForFlutter>() {

            @Override
            public void onSuccess(List<NWChatMessageEntityForFlutter> list, boolean hasMore) {
                Map<String, Object> map = new HashMap<>();
                map.put("target_id",request.targetId);
                map.put("message_list",list);
                map.put("has_more",hasMore);

                NvwaImGsonUtil.getInstance().toJsonAsync(map, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        result.success(ResponseMap.createSuccessMap(map));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                result.success(ResponseMap.createFailMap(errorCode,errorMessage));
            }
        });
    }

    private void getChatMessageHistoryList(MethodCall methodCall, MethodChannel.Result result){
        NWChatMessageRequest request = NWChatMessageRequestForFlutter.create(methodCall);

        NwFlutterImSdk.getInstance().getChatMessageHistoryList(request, NWChatMessageEntityForFlutter.class, new ChatMessageListener<NWChatMessageEntityForFlutter>() {

            @Override
            public void onSuccess(List<NWChatMessageEntityForFlutter> list, boolean hasMore) {
                Map<String, Object> map = new HashMap<>();
                map.put("target_id",request.targetId);
                map.put("message_list",list);
                map.put("has_more",hasMore);

                NvwaImGsonUtil.getInstance().toJsonAsync(map, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        result.success(ResponseMap.createSuccessMap(map));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                result.success(ResponseMap.createFailMap(errorCode,errorMessage));
            }
        });
    }

    private void registerNewChatMessageListener(MethodCall methodCall, MethodChannel.Result result){

        long targetId = NumberUtil.parseLong(methodCall.argument("target_id"));
        int conversationType = (int)methodCall.argument("conversation_type");

        mOnNewChatMessageListener = new OnNewChatMessageListener<NWChatMessageEntityForFlutter>() {
            @Override
            public void onNewMessage(List<NWChatMessageEntityForFlutter> messages) {

                Map<String, Object> map = new HashMap<>();
                map.put("target_id",targetId);
                map.put("message_list",messages);

                NvwaImGsonUtil.getInstance().toJsonAsync(map, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        IKLog.i("NvwaImPlugin","onNewMsg:"+map);
                        if(mRegisterMethodHandler != null ) {
                            mRegisterMethodHandler.invokeMethod("onNewMessage", ResponseMap.createSuccessMap(map));
                        }
                    }
                });
            }
        };

        NwFlutterImSdk.getInstance().registerNewChatMessageListener(targetId, conversationType, NWChatMessageEntityForFlutter.class, mOnNewChatMessageListener);

        result.success(ResponseMap.createSuccessMap());
    }


    private void unRegisterNewChatMessageListener(MethodCall methodCall, MethodChannel.Result result){
        NwFlutterImSdk.getInstance().unRegisterNewChatMessageListener();
        mOnNewChatMessageListener = null;
    }

    private void deleteMessage(MethodCall methodCall, MethodChannel.Result result){
        NWDeleteMessageRequest request = NWDeleteMessageRequestForFlutter.create(methodCall);

        NwFlutterImSdk.getInstance().deleteMessage(request, new OnDeleteMessageListener() {

            @Override
            public void onSuccess() {
                result.success(ResponseMap.createSuccessMap());
            }

            @Override
            public void onFailed(int code, String msg) {
                result.success(ResponseMap.createFailMap(code, msg));
            }
        });
    }

    class NwImSendMsgListener<T extends NWChatMessageEntity<?>> implements SendMsgListener<T> {

        long messageTag;
        public NwImSendMsgListener(long messageTag){
            this.messageTag = messageTag;
        }

        @Override
        public void onSending(T response) {
            NvwaImGsonUtil.getInstance().toJsonAsync(response, new Action1<Map>() {
                @Override
                public void call(final Map message) {
                    Map<String, Object> payloadMap = new HashMap<>();
                    payloadMap.put("message", message);
                    payloadMap.put("message_tag", messageTag);
                    sendMsgCallback(ResponseMap.createSuccessMap(payloadMap));
                }
            });
        }

        @Override
        public void onSuccess(T response) {
            NvwaImGsonUtil.getInstance().toJsonAsync(response, new Action1<Map>() {
                @Override
                public void call(final Map message) {
                    Map<String, Object> payloadMap = new HashMap<>();
                    payloadMap.put("message", message);
                    payloadMap.put("message_tag", messageTag);
                    sendMsgCallback(ResponseMap.createSuccessMap(payloadMap));
                }
            });
        }

        @Override
        public void onFailed(int code, String msg, T response) {
            NvwaImGsonUtil.getInstance().toJsonAsync(response, new Action1<Map>() {
                @Override
                public void call(final Map message) {
                    Map<String, Object> payloadMap = new HashMap<>();
                    payloadMap.put("message", message);
                    payloadMap.put("message_tag", messageTag);
                    sendMsgCallback(ResponseMap.createFailMap(code, msg, payloadMap));
                }
            });
        }
    }

    private void sendMsgCallback(Map<String, Object> map){
        if(mRegisterMethodHandler != null) {
            mRegisterMethodHandler.invokeMethod("sendMsgCallback", map);
        }
    }

    private void insertMessageCallback(Map<String, Object> map){
        if(mRegisterMethodHandler != null){
            mRegisterMethodHandler.invokeMethod("insertMessageCallback", map);
        }
    }

    private void recallMessage(MethodCall methodCall, MethodChannel.Result result){
        NWRecallMessageRequest request = NWRecallMessageRequestForFlutter.create(methodCall);

        NwFlutterImSdk.getInstance().recallMessage(request, new OnRecallListener(){

            @Override
            public void onSuccess(NWMsgStatusEntity response) {
                NvwaImGsonUtil.getInstance().toJsonAsync(response, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        result.success(ResponseMap.createSuccessMap(map));
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                result.success(ResponseMap.createFailMap(code,msg));
            }
        });
    }

    private void registerMsgStatusListener(MethodCall methodCall, MethodChannel.Result result){
        long targetId = NumberUtil.parseLong(methodCall.argument("target_id"));

        mOnMsgStatusListener = new OnMsgStatusListener() {
            @Override
            public void onNewMsgStatus(List<NWMsgStatusEntity> messages) {

                Map<String, Object> map = new HashMap<>();
                map.put("target_id",targetId);
                map.put("msg_status_list",messages);

                NvwaImGsonUtil.getInstance().toJsonAsync(map, new Action1<Map>() {
                    @Override
                    public void call(Map map) {

                        IKLog.i("NvwaImPlugin","onNewRecallMsg:"+map);
                        if(mRegisterMethodHandler != null ) {
                            mRegisterMethodHandler.invokeMethod("onMessageStatus", ResponseMap.createSuccessMap(map));
                        }
                    }
                });
            }
        };

        NwFlutterImSdk.getInstance().registerMsgStatusListener(mOnMsgStatusListener);
        result.success(ResponseMap.createSuccessMap());
    }

    private void unregisterMsgStatusListener(MethodCall methodCall, MethodChannel.Result result){
        NwFlutterImSdk.getInstance().unregisterMsgStatusListener();
        mOnMsgStatusListener = null;
    }
}
