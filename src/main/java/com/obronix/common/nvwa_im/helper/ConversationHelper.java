/*
 * Bridges Flutter method-channel calls for chat messages to the NwFlutterImSdk singleton, and
 * returns results or pushes events back through the NvwaImDelegate passed to the constructor. init
 * must run first, because it binds each channel method name to a handler, and each handler parses
 * its arguments from the MethodCall into an SDK request. Send, resend and insert calls answer the
 * channel at once and report progress later as delegate events keyed by the caller's message_tag.
 * List, delete and recall calls hold the reply until the SDK answers. Two listener fields keep the
 * currently registered new-message and status listeners, which forward SDK pushes as onNewMessage
 * and onMessageStatus events.
 */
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
import app.flutter.NvwaImDelegate;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;
import app.flutter.map.ResultMaps;
import app.flutter.message.ChatMessageRequestParser;
import com.obronix.common.nvwa_im.entity.request.NWDeleteMessageRequestForFlutter;
import app.flutter.message.InsertMessageParser;
import com.obronix.common.nvwa_im.entity.request.NWRecallMessageRequestForFlutter;
import app.flutter.message.ResendGroupMsgParser;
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
import app.im.util.LongConverter;
import app.im.util.JsonConverter;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

/**
 * One instance wraps one delegate, and its listener fields are overwritten on each register call,
 * so registering twice keeps only the latest listener reference here.
 */
public class ConversationHelper {

    /**
     * Target of register in init and of sendEvent for every asynchronous event; the event paths
     * check it for null before sending.
     */
    NvwaImDelegate mRegisterMethodHandler;

    /**
     * Holds the listener last given to the SDK by registerNewChatMessageListener; set back to null
     * when Flutter unregisters, which drops this class's reference to it.
     */
    private OnNewChatMessageListener mOnNewChatMessageListener;

    /**
     * Same role for message-status pushes: set by registerMsgStatusListener, cleared by
     * unregisterMsgStatusListener.
     */
    private OnMsgStatusListener mOnMsgStatusListener;

    /**
     * Stores the delegate only; no channel method is bound until init is called.
     */
    public ConversationHelper(NvwaImDelegate mapInterface){
        this.mRegisterMethodHandler = mapInterface;
    }

    /**
     * Binds every channel method this class serves, so a Flutter call to any of these names made
     * before init has no handler here. Each binding only forwards the MethodCall and Result to the
     * handler of the same name.
     */
    public void init(){
        mRegisterMethodHandler.register("registerNewChatMessageListener",
                (methodCall, result) -> registerNewChatMessageListener(methodCall,result));
        mRegisterMethodHandler.register("unRegisterNewChatMessageListener",
                (methodCall, result) -> unRegisterNewChatMessageListener(methodCall,result));

        //发送消息
        mRegisterMethodHandler.register("sendPrivateTextMessage",
                (methodCall, result) -> sendPrivateTextMessage(methodCall,result));
        mRegisterMethodHandler.register("sendGroupTextMessage",
                (methodCall, result) -> sendGroupTextMessage(methodCall,result));
        mRegisterMethodHandler.register("sendPrivateImageMessage",
                (methodCall, result) -> sendPrivateImageMessage(methodCall,result));
        mRegisterMethodHandler.register("sendGroupImageMessage",
                (methodCall, result) -> sendGroupImageMessage(methodCall,result));
        mRegisterMethodHandler.register("sendPrivateVoiceMessage",
                (methodCall, result) -> sendPrivateVoiceMessage(methodCall,result));
        mRegisterMethodHandler.register("sendGroupVoiceMessage",
                (methodCall, result) -> sendGroupVoiceMessage(methodCall,result));
        mRegisterMethodHandler.register("sendTextAtMessage",
                (methodCall, result) -> sendTextAtMessage(methodCall,result));
        mRegisterMethodHandler.register("resendPrivateMsg",
                (methodCall, result) -> resendPrivateMsg(methodCall,result));
        // A method reference fits here because resendGroupMsg has the handler's exact parameter
        // list; it is the only public handler.
        mRegisterMethodHandler.register("resendGroupMsg",
                this::resendGroupMsg);


        //获取消息
        mRegisterMethodHandler.register("getChatMessageList",
                (methodCall, result) -> getChatMessageList(methodCall,result));
        // Shares the parser and reply shape with getChatMessageList; only the SDK method differs.
        mRegisterMethodHandler.register("getChatMessageHistoryList",
                (methodCall, result) -> getChatMessageHistoryList(methodCall,result));

        mRegisterMethodHandler.register("sendPrivateCustomMessage",
                (methodCall, result) -> sendPrivateCustomMessage(methodCall,result));
        mRegisterMethodHandler.register("sendGroupCustomMessage",
                (methodCall, result) -> sendGroupCustomMessage(methodCall,result));
        // insertMessage reports through its own insertMessageCallback event rather than
        // sendMsgCallback.
        mRegisterMethodHandler.register("insertMessage",
                (methodCall, result) -> insertMessage(methodCall,result));

        mRegisterMethodHandler.register("deleteMessage",
                (methodCall, result) -> deleteMessage(methodCall,result));

        mRegisterMethodHandler.register("recallMessage",
                (methodCall, result) -> recallMessage(methodCall,result));

        // Status listener registration is separate from the new-message listener and reads only
        // target_id.
        mRegisterMethodHandler.register("registerMsgStatusListener",
                (methodCall, result) -> registerMsgStatusListener(methodCall,result));
        mRegisterMethodHandler.register("unregisterMsgStatusListener",
                (methodCall, result) -> unregisterMsgStatusListener(methodCall,result));
    }

    /**
     * Replies to the channel as soon as the request is handed to the SDK, so a success reply means
     * only that the send was started. The outcome arrives later through sendMsgCallback events
     * that carry the same message_tag. For example, a call with message_tag 42 gets an immediate
     * success, then events whose payload holds message_tag 42 and the converted message.
     */
    private void sendPrivateTextMessage(MethodCall methodCall, MethodChannel.Result result){
        // The tag is not part of the SDK request; it is kept only in the listener so Flutter can
        // match later events to this call.
        long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        NWSendPrivateTextMsgRequest request = NWSendPrivateTextMsgRequestForFlutter.create(methodCall);
        // Passing NWChatMessageEntityForFlutter.class sets the entity type the SDK hands back to
        // the listener, which JsonConverter later turns into a map.
        NwFlutterImSdk.getInstance().sendPrivateTextMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResultMaps.success());
    }

    /**
     * Same flow as sendPrivateTextMessage, with a group text request built from the MethodCall.
     */
    private void sendGroupTextMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        NWSendGroupTextMsgRequest request = NWSendGroupTextMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendGroupTextMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResultMaps.success());

    }

    /**
     * Same send pattern for a private image; only the request builder and SDK method change.
     */
    private void sendPrivateImageMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        NWSendPrivateImageMsgRequest request = NWSendPrivateImageMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendPrivateImageMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResultMaps.success());

    }

    /**
     * Group image variant of the same send pattern.
     */
    private void sendGroupImageMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        NWSendGroupImageMsgRequest request = NWSendGroupImageMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendGroupImageMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResultMaps.success());

    }

    /**
     * Private voice variant: immediate success reply, results as tagged sendMsgCallback events.
     */
    private void sendPrivateVoiceMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        NWSendPrivateVoiceMsgRequest request = NWSendPrivateVoiceMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendPrivateVoiceMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResultMaps.success());

    }

    /**
     * Group voice variant of the same send pattern.
     */
    private void sendGroupVoiceMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        NWSendGroupVoiceMsgRequest request = NWSendGroupVoiceMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendGroupVoiceMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResultMaps.success());

    }

    /**
     * The request is typed on BaseMessageContent, so the custom payload built by the create call
     * has that type; replies and events follow the send pattern above.
     */
    private void sendGroupCustomMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        NWSendGroupCustomMsgRequest<BaseMessageContent> request = NWSendGroupCustomMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendGroupCustomMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResultMaps.success());

    }

    private void sendPrivateCustomMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        NWSendPrivateCustomMsgRequest<BaseMessageContent> request = NWSendPrivateCustomMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendPrivateCustomMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResultMaps.success());

    }

    /**
     * The @-mention request is built by NWSendAtMsgRequestForFlutter; the SDK call and event flow
     * match the other sends.
     */
    private void sendTextAtMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        NWSendTextAtMsgRequest request = NWSendAtMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().sendTextAtMessage(request, NWChatMessageEntityForFlutter.class,new NwImSendMsgListener(messageTag));

        result.success(ResultMaps.success());

    }

    /**
     * No entity class is passed to the SDK here, unlike the send calls; results still go out as
     * sendMsgCallback events keyed by message_tag.
     */
    private void resendPrivateMsg(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        NWResendPrivateMsgRequest request = NWResendPrivateMsgRequestForFlutter.create(methodCall);
        NwFlutterImSdk.getInstance().resendPrivateMsg(request,new NwImSendMsgListener(messageTag));

        result.success(ResultMaps.success());
    }

    /**
     * Public, which lets init bind it by method reference. The parsed ResendGroupMsgParser object
     * is itself handed to the SDK as the request.
     */
    public void resendGroupMsg(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        ResendGroupMsgParser request = ResendGroupMsgParser.parseResendGroupMsg(methodCall);
        NwFlutterImSdk.getInstance().resendGroupMsg(request,new NwImSendMsgListener(messageTag));

        result.success(ResultMaps.success());
    }

    /**
     * Inserts a message through the SDK and, after the immediate success reply, reports the
     * outcome as an insertMessageCallback event tagged with message_tag.
     */
    private void insertMessage(MethodCall methodCall, MethodChannel.Result result){
        long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        InsertMessageParser request = InsertMessageParser.parseInsertMessage(methodCall);
        NwFlutterImSdk.getInstance().insertMessage(request, NWChatMessageEntityForFlutter.class, new CommonListener<NWChatMessageEntityForFlutter>() {
            @Override
            public void onSuccess(NWChatMessageEntityForFlutter response) {
                // The event is sent only from inside the conversion callback, so the entity is
                // turned into a map before it leaves for Flutter.
                JsonConverter.getInstance().convertToMap(response, new Action1<Map>() {
                    @Override
                    public void call(final Map message) {
                        Map<String, Object> payloadMap = new HashMap<>();
                        payloadMap.put("message", message);
                        payloadMap.put("message_tag", messageTag);
                        insertMessageCallback(ResultMaps.successWithData(payloadMap));
                    }
                });
            }

            // Failures carry no message map, only the tag plus the SDK's code and text, so Flutter
            // must match a failed insert by message_tag alone.
            @Override
            public void onFailed(int code, String msg) {
                Map<String, Object> payloadMap = new HashMap<>();
                payloadMap.put("message_tag", messageTag);
                insertMessageCallback(ResultMaps.errorWithData(code, msg, payloadMap));
            }
        });

        // Sent before the SDK reports back, so it does not say whether the insert worked.
        result.success(ResultMaps.success());
    }

    /**
     * Unlike the send handlers, the channel reply here waits for the SDK. Success gives a map with
     * target_id, message_list and has_more, and failure gives an error map. Both cases use
     * result.success, so Flutter tells them apart from the ResultMaps content rather than from a
     * channel error. The SDK must call back only once, since a Result accepts one reply.
     */
    private void getChatMessageList(MethodCall methodCall, MethodChannel.Result result){
        NWChatMessageRequest request = ChatMessageRequestParser.parseChatMessage(methodCall);

        NwFlutterImSdk.getInstance().getChatMessageList(request, NWChatMessageEntityForFlutter.class, new ChatMessageListener<NWChatMessageEntityForFlutter>() {

            @Override
            public void onSuccess(List<NWChatMessageEntityForFlutter> list, boolean hasMore) {
                Map<String, Object> map = new HashMap<>();
                // target_id is echoed from the parsed request so the caller knows which
                // conversation the page belongs to.
                map.put("target_id",request.targetId);
                map.put("message_list",list);
                map.put("has_more",hasMore);

                // The whole map, entity list included, goes through JsonConverter so the reply
                // holds plain maps the channel codec can carry; the reply is sent from the
                // conversion callback.
                JsonConverter.getInstance().convertToMap(map, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        result.success(ResultMaps.successWithData(map));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                result.success(ResultMaps.error(errorCode,errorMessage));
            }
        });
    }

    /**
     * Same request parsing and reply shape as getChatMessageList, but served by the SDK's history
     * query.
     */
    private void getChatMessageHistoryList(MethodCall methodCall, MethodChannel.Result result){
        NWChatMessageRequest request = ChatMessageRequestParser.parseChatMessage(methodCall);

        NwFlutterImSdk.getInstance().getChatMessageHistoryList(request, NWChatMessageEntityForFlutter.class, new ChatMessageListener<NWChatMessageEntityForFlutter>() {

            @Override
            public void onSuccess(List<NWChatMessageEntityForFlutter> list, boolean hasMore) {
                Map<String, Object> map = new HashMap<>();
                map.put("target_id",request.targetId);
                map.put("message_list",list);
                map.put("has_more",hasMore);

                JsonConverter.getInstance().convertToMap(map, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        result.success(ResultMaps.successWithData(map));
                    }
                });
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                result.success(ResultMaps.error(errorCode,errorMessage));
            }
        });
    }

    /**
     * Captures target_id for the event payload and passes it with conversation_type to the SDK, so
     * pushed messages are reported per conversation. A new registration overwrites the field with
     * a fresh listener.
     */
    private void registerNewChatMessageListener(MethodCall methodCall, MethodChannel.Result result){

        long targetId = LongConverter.toLong(methodCall.argument("target_id"));
        // conversation_type must be present as an integer, since a null argument fails while
        // unboxing to int, before any listener is made.
        int conversationType = (int)methodCall.argument("conversation_type");

        // The listener closes over targetId, so every onNewMessage event from it names the
        // conversation given at registration; a call made with 1001 yields events with target_id
        // 1001.
        mOnNewChatMessageListener = new OnNewChatMessageListener<NWChatMessageEntityForFlutter>() {
            @Override
            public void onNewMessage(List<NWChatMessageEntityForFlutter> messages) {

                Map<String, Object> map = new HashMap<>();
                map.put("target_id",targetId);
                map.put("message_list",messages);

                JsonConverter.getInstance().convertToMap(map, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        IKLog.i("NvwaImPlugin","onNewMsg:"+map);
                        // Guards the push against a missing delegate; the event wraps the
                        // converted map with ResultMaps.successWithData.
                        if(mRegisterMethodHandler != null ) {
                            mRegisterMethodHandler.sendEvent("onNewMessage", ResultMaps.successWithData(map));
                        }
                    }
                });
            }
        };

        // Registration takes the entity class so pushed messages arrive as
        // NWChatMessageEntityForFlutter and convert like sent ones.
        NwFlutterImSdk.getInstance().registerNewChatMessageListener(targetId, conversationType, NWChatMessageEntityForFlutter.class, mOnNewChatMessageListener);

        result.success(ResultMaps.success());
    }


    /**
     * Reads nothing from the call: the SDK unregister is made without a target, and the field is
     * cleared afterwards.
     */
    private void unRegisterNewChatMessageListener(MethodCall methodCall, MethodChannel.Result result){
        NwFlutterImSdk.getInstance().unRegisterNewChatMessageListener();
        mOnNewChatMessageListener = null;
        result.success(ResultMaps.success());
    }

    /**
     * The reply waits for the SDK outcome; success and failure both go through result.success, the
     * latter with the SDK's code and message.
     */
    private void deleteMessage(MethodCall methodCall, MethodChannel.Result result){
        NWDeleteMessageRequest request = NWDeleteMessageRequestForFlutter.create(methodCall);

        NwFlutterImSdk.getInstance().deleteMessage(request, new OnDeleteMessageListener() {

            @Override
            public void onSuccess() {
                result.success(ResultMaps.success());
            }

            @Override
            public void onFailed(int code, String msg) {
                result.success(ResultMaps.error(code, msg));
            }
        });
    }

    /**
     * Inner and not static, so its callbacks can reach sendMsgCallback on the enclosing instance
     * and with it the delegate. One instance is made per send and carries that send's message_tag
     * into every event it raises.
     */
    class NwImSendMsgListener<T extends NWChatMessageEntity<?>> implements SendMsgListener<T> {

        /**
         * Set once in the constructor and copied into each payload.
         */
        long messageTag;
        public NwImSendMsgListener(long messageTag){
            this.messageTag = messageTag;
        }

        /**
         * Raised while a send is in progress; the payload is the converted message plus the tag,
         * wrapped as success.
         */
        @Override
        public void onSending(T response) {
            JsonConverter.getInstance().convertToMap(response, new Action1<Map>() {
                @Override
                public void call(final Map message) {
                    Map<String, Object> payloadMap = new HashMap<>();
                    payloadMap.put("message", message);
                    payloadMap.put("message_tag", messageTag);
                    sendMsgCallback(ResultMaps.successWithData(payloadMap));
                }
            });
        }

        /**
         * Builds the same payload shape as onSending, so under sendMsgCallback the two differ only
         * in the fields inside the converted message.
         */
        @Override
        public void onSuccess(T response) {
            JsonConverter.getInstance().convertToMap(response, new Action1<Map>() {
                @Override
                public void call(final Map message) {
                    Map<String, Object> payloadMap = new HashMap<>();
                    payloadMap.put("message", message);
                    payloadMap.put("message_tag", messageTag);
                    sendMsgCallback(ResultMaps.successWithData(payloadMap));
                }
            });
        }

        /**
         * The message entity is still converted on failure, and the code and text go into an error
         * map together with the message and tag.
         */
        @Override
        public void onFailed(int code, String msg, T response) {
            JsonConverter.getInstance().convertToMap(response, new Action1<Map>() {
                @Override
                public void call(final Map message) {
                    Map<String, Object> payloadMap = new HashMap<>();
                    payloadMap.put("message", message);
                    payloadMap.put("message_tag", messageTag);
                    sendMsgCallback(ResultMaps.errorWithData(code, msg, payloadMap));
                }
            });
        }
    }

    /**
     * Single exit for all NwImSendMsgListener events; does nothing when the delegate is null.
     */
    private void sendMsgCallback(Map<String, Object> map){
        if(mRegisterMethodHandler != null) {
            mRegisterMethodHandler.sendEvent("sendMsgCallback", map);
        }
    }

    /**
     * Exit for insert results, with the same null check as sendMsgCallback.
     */
    private void insertMessageCallback(Map<String, Object> map){
        if(mRegisterMethodHandler != null){
            mRegisterMethodHandler.sendEvent("insertMessageCallback", map);
        }
    }

    /**
     * The reply is deferred. On success the returned status entity is converted to a map and sent
     * as data, and on failure an error map with the SDK's code and text goes back through
     * result.success.
     */
    private void recallMessage(MethodCall methodCall, MethodChannel.Result result){
        NWRecallMessageRequest request = NWRecallMessageRequestForFlutter.create(methodCall);

        NwFlutterImSdk.getInstance().recallMessage(request, new OnRecallListener(){

            @Override
            public void onSuccess(NWMsgStatusEntity response) {
                JsonConverter.getInstance().convertToMap(response, new Action1<Map>() {
                    @Override
                    public void call(Map map) {
                        result.success(ResultMaps.successWithData(map));
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                result.success(ResultMaps.error(code,msg));
            }
        });
    }

    /**
     * target_id only goes into the event payload; the SDK registration call receives just the
     * listener.
     */
    private void registerMsgStatusListener(MethodCall methodCall, MethodChannel.Result result){
        long targetId = LongConverter.toLong(methodCall.argument("target_id"));

        mOnMsgStatusListener = new OnMsgStatusListener() {
            @Override
            public void onNewMsgStatus(List<NWMsgStatusEntity> messages) {

                Map<String, Object> map = new HashMap<>();
                // Statuses go under msg_status_list, distinct from the message_list key used by
                // new-message events.
                map.put("target_id",targetId);
                map.put("msg_status_list",messages);

                JsonConverter.getInstance().convertToMap(map, new Action1<Map>() {
                    @Override
                    public void call(Map map) {

                        IKLog.i("NvwaImPlugin","onNewRecallMsg:"+map);
                        if(mRegisterMethodHandler != null ) {
                            mRegisterMethodHandler.sendEvent("onMessageStatus", ResultMaps.successWithData(map));
                        }
                    }
                });
            }
        };

        // From the channel's view registration succeeds at once; status updates arrive later as
        // onMessageStatus events.
        NwFlutterImSdk.getInstance().registerMsgStatusListener(mOnMsgStatusListener);
        result.success(ResultMaps.success());
    }

    /**
     * Mirrors unRegisterNewChatMessageListener: an SDK unregister without arguments, then the
     * field is cleared.
     */
    private void unregisterMsgStatusListener(MethodCall methodCall, MethodChannel.Result result){
        NwFlutterImSdk.getInstance().unregisterMsgStatusListener();
        mOnMsgStatusListener = null;
        result.success(ResultMaps.success());
    }
}
