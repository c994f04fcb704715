/*
 * Bridges Flutter method-channel calls to an IM service so that Flutter can insert, send, resend
 * and list chat messages and receive new ones. registerHandlers binds each channel method name to
 * a handler. A handler parses the MethodCall into a request and passes it, with a listener, to the
 * service from ImServiceLocator. Except for the two list queries, every handler answers Flutter at
 * once with a plain success map, and the real outcome arrives later as a NvwaImDelegate event that
 * carries the caller's message_tag. The list queries keep the Result open and complete it from the
 * service callback, after JsonConverter has turned the entities into maps.
 */
package app.im.flutter;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.api.listener.ChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.CommonListener;
import com.obronix.common.newimcomponent.api.listener.OnNewChatMessageListener;
import com.obronix.common.newimcomponent.api.listener.SendMsgListener;
import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;
import com.obronix.common.newimcomponent.api.model.request.NWChatMessageRequest;
import com.obronix.common.newimcomponent.api.model.request.NWResendPrivateMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendGroupTextMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateCustomMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateImageMsgRequest;
import com.obronix.common.newimcomponent.api.model.request.NWSendPrivateTextMsgRequest;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;
import com.obronix.common.nvwa_im.entity.NWChatMessageEntityForFlutter;

import app.im.ImServiceLocator;
import app.im.util.JsonConverter;
import app.im.util.LongConverter;
import app.flutter.HandlerRegistry;
import app.flutter.NvwaImDelegate;
import app.flutter.map.ResultMaps;
import app.flutter.message.ChatMessageRequestParser;
import app.flutter.message.InsertMessageParser;
import app.flutter.message.ResendGroupMsgParser;
import app.flutter.message.ResendPrivateMsgParser;
import app.flutter.message.SendGroupCustomMsgParser;
import app.flutter.message.SendGroupImageMsgParser;
import app.flutter.message.SendGroupTextMsgParser;
import app.flutter.message.SendPrivateCustomMsgParser;
import app.flutter.message.SendPrivateImageMsgParser;
import app.flutter.message.SendPrivateTextRequestFactory;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImChannelHandler {
    /**
     * Dispatch table that routes channel method names to handlers; registerHandlers fills it.
     */
    public HandlerRegistry plugin;
    /**
     * Holds the listener from the latest registration; each register call replaces it and
     * unregister sets it back to null.
     */
    public OnNewChatMessageListener newMessageListener;

    public ImChannelHandler(HandlerRegistry plugin) {
        this.plugin = plugin;
    }


    /**
     * Each string key is the method name Flutter invokes, paired with its handler below; call this
     * once after construction so the handlers can be reached.
     */
    public void registerHandlers() {
        plugin.register("registerNewChatMessageListener", this::handleRegisterNewChatMessageListener);
        plugin.register("unRegisterNewChatMessageListener", this::handleUnRegisterNewChatMessageListener);
        plugin.register("sendPrivateTextMessage", this::handleSendPrivateTextMessage);
        plugin.register("sendGroupTextMessage", this::handleSendGroupTextMessage);
        plugin.register("sendPrivateImageMessage", this::handleSendPrivateImageMessage);
        plugin.register("sendGroupImageMessage", this::handleSendGroupImageMessage);
        plugin.register("resendPrivateMsg", this::handleResendPrivateMsg);
        plugin.register("resendGroupMsg", this::handleResendGroupMsg);
        plugin.register("getChatMessageList", this::handleGetChatMessageList);
        plugin.register("getChatMessageHistoryList", this::handleGetChatMessageHistoryList);
        plugin.register("sendPrivateCustomMessage", this::handleSendPrivateCustomMessage);
        plugin.register("sendGroupCustomMessage", this::handleSendGroupCustomMessage);
        plugin.register("insertMessage", this::handleInsertMessage);
    }

    public final void handleInsertMessage(final MethodCall call, final MethodChannel.Result result) {
        // The tag is echoed back in the later insertMessageCallback event so Flutter can pair the
        // asynchronous result with this call.
        final long messageTag = LongConverter.toLong(call.argument("message_tag"));
        InsertMessageParser request = InsertMessageParser.parseInsertMessage(call);
        ImServiceLocator.getImService().insertMessage(request, NWChatMessageEntityForFlutter.class, new CommonListener<NWChatMessageEntityForFlutter>() {
            @Override
            public void onSuccess(NWChatMessageEntityForFlutter message) {
                // Conversion to a map completes through a callback, so the event is sent from
                // inside it and carries the converted message, not the entity.
                JsonConverter.getInstance().convertToMap(message, new m.n.b<Map>() {
                    @Override
                    public void call(Map map) {
                        Map<String, Object> data = new HashMap<>();
                        data.put("message", map);
                        data.put("message_tag", messageTag);
                        notifyInsertMessageCallback(ResultMaps.successWithData(data));
                    }
                });
            }

            @Override
            public void onFailed(int code, String msg) {
                // On failure there is no message to convert, so the payload carries only the tag
                // alongside the code and text.
                Map<String, Object> data = new HashMap<>();
                data.put("message_tag", messageTag);
                notifyInsertMessageCallback(ResultMaps.errorWithData(code, msg, data));
            }
        });
        // This reply comes back before the insert finishes and only means the request was handed
        // on; the outcome reaches Flutter only as an event.
        result.success(ResultMaps.success());
    }

    /**
     * Shared by both insert outcomes, so Flutter tells success from failure by the result map, not
     * by the event name.
     */
    public final void notifyInsertMessageCallback(Map<String, Object> map) {
        NvwaImDelegate.getInstance().sendEvent("insertMessageCallback", map);
    }

    public final void handleSendPrivateCustomMessage(final MethodCall call, final MethodChannel.Result result) {
        // The tag is stored in the SendResultListener and appears in every sendMsgCallback event
        // this send produces.
        final long messageTag = LongConverter.toLong(call.argument("message_tag"));
        // The request is typed over BaseMessageContent, so the parser decides the concrete content
        // of the custom message.
        NWSendPrivateCustomMsgRequest<BaseMessageContent> request =
                SendPrivateCustomMsgParser.parseSendPrivateCustomMsg(call);
        ImServiceLocator.getImService().sendPrivateCustomMessage(request, NWChatMessageEntityForFlutter.class, new SendResultListener<>(messageTag));
        result.success(ResultMaps.success());
    }

    public final void handleSendGroupCustomMessage(final MethodCall call, final MethodChannel.Result result) {
        final long messageTag = LongConverter.toLong(call.argument("message_tag"));
        NWSendGroupCustomMsgRequest<BaseMessageContent> request =
                SendGroupCustomMsgParser.parseSendGroupCustomMsg(call);
        ImServiceLocator.getImService().sendGroupCustomMessage(request, NWChatMessageEntityForFlutter.class, new SendResultListener<>(messageTag));
        result.success(ResultMaps.success());
    }

    /**
     * Detaches the service listener before dropping the local reference; once this returns, no
     * further onNewMessage events come from the cleared listener.
     */
    public final void handleUnRegisterNewChatMessageListener(MethodCall call, MethodChannel.Result result) {
        ImServiceLocator.getImService().unRegisterNewChatMessageListener();
        this.newMessageListener = null;
        result.success(ResultMaps.success());
    }

    public final void handleRegisterNewChatMessageListener(MethodCall call, MethodChannel.Result result) {
        // Captured as final so the listener below can attach this same id to every batch it
        // forwards.
        final long targetId = LongConverter.toLong(call.argument("target_id"));
        // The cast unboxes the argument, so conversation_type must be present and an Integer, or
        // this throws before any listener is set.
        final int conversationType = (int) call.argument("conversation_type");
        this.newMessageListener = new OnNewChatMessageListener<NWChatMessageEntityForFlutter>() {
            @Override
            public void onNewMessage(List<NWChatMessageEntityForFlutter> list) {
                Map<String, Object> data = new HashMap<>();
                data.put("target_id", targetId);
                data.put("message_list", list);
                JsonConverter.getInstance().convertToMap(data, new m.n.b<Map>() {
                    @Override
                    public void call(Map map) {
                        IKLog.i("NvwaImPlugin", "onNewMsg:" + map);
                        NvwaImDelegate.getInstance().sendEvent("onNewMessage", ResultMaps.successWithData(map));
                    }
                });
            }
        };
        // The service is given the field's listener, so the instance that unregister later clears
        // is the one registered here.
        ImServiceLocator.getImService().registerNewChatMessageListener(targetId,
                conversationType, NWChatMessageEntityForFlutter.class, this.newMessageListener);
        result.success(ResultMaps.success());
    }

    public final void handleSendPrivateTextMessage(final MethodCall call, final MethodChannel.Result result) {
        final long messageTag = LongConverter.toLong(call.argument("message_tag"));
        // Unlike the other send paths, this request comes from a factory; the tag and listener
        // flow is the same as for them.
        NWSendPrivateTextMsgRequest request = SendPrivateTextRequestFactory.buildRequest(call);
        ImServiceLocator.getImService().sendPrivateTextMessage(request, NWChatMessageEntityForFlutter.class, new SendResultListener<NWChatMessageEntityForFlutter>(messageTag));
        result.success(ResultMaps.success());
    }


    public final void handleSendGroupTextMessage(final MethodCall call, final MethodChannel.Result result) {
        final long messageTag = LongConverter.toLong(call.argument("message_tag"));
        NWSendGroupTextMsgRequest request = SendGroupTextMsgParser.parseSendGroupTextMsg(call);
        ImServiceLocator.getImService().sendGroupTextMessage(request, NWChatMessageEntityForFlutter.class, new SendResultListener<NWChatMessageEntityForFlutter>(messageTag));
        result.success(ResultMaps.success());
    }

    public final void handleSendPrivateImageMessage(final MethodCall methodCall, final MethodChannel.Result result) {
        final long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        // Image sends use the same pattern: parse, pass a SendResultListener keyed by the tag, and
        // reply at once.
        NWSendPrivateImageMsgRequest request = SendPrivateImageMsgParser.parseSendPrivateImageMsg(methodCall);
        ImServiceLocator.getImService().sendPrivateImageMessage(request, NWChatMessageEntityForFlutter.class, new SendResultListener<NWChatMessageEntityForFlutter>(messageTag));
        result.success(ResultMaps.success());
    }

    public final void handleSendGroupImageMessage(final MethodCall methodCall, final MethodChannel.Result result) {
        final long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        NWSendGroupImageMsgRequest request = SendGroupImageMsgParser.parseSendGroupImageMsg(methodCall);
        ImServiceLocator.getImService().sendGroupImageMessage(request,
                NWChatMessageEntityForFlutter.class, new SendResultListener<NWChatMessageEntityForFlutter>(messageTag));
        result.success(ResultMaps.success());
    }

    public final void handleResendPrivateMsg(final MethodCall methodCall, final MethodChannel.Result result) {
        final long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        NWResendPrivateMsgRequest request = ResendPrivateMsgParser.parseResendPrivateMsg(methodCall);
        // Resend calls pass no entity class, unlike sends; the listener's type is inferred from
        // the service method signature.
        ImServiceLocator.getImService().resendPrivateMsg(request, new SendResultListener<>(messageTag));
        result.success(ResultMaps.success());
    }

    public void handleResendGroupMsg(final MethodCall methodCall, final MethodChannel.Result result) {
        final long messageTag = LongConverter.toLong(methodCall.argument("message_tag"));
        // The parsed resend object is handed straight to the service as the request.
        ResendGroupMsgParser request = ResendGroupMsgParser.parseResendGroupMsg(methodCall);
        ImServiceLocator.getImService().resendGroupMsg(request, new SendResultListener<>(messageTag));
        result.success(ResultMaps.success());
    }

    /**
     * No reply here: the Result stays pending until ChatListCallback answers it exactly once, with
     * either data or an error map.
     */
    public final void handleGetChatMessageList(MethodCall methodCall, final MethodChannel.Result result) {
        NWChatMessageRequest request = ChatMessageRequestParser.parseChatMessage(methodCall);
        // The listener keeps the request so its targetId can be echoed in the reply.
        ImServiceLocator.getImService().getChatMessageList(request, NWChatMessageEntityForFlutter.class,
                new ChatListCallback(this, request, result));
    }

    public final void handleGetChatMessageHistoryList(MethodCall methodCall, final MethodChannel.Result result) {
        final NWChatMessageRequest request = ChatMessageRequestParser.parseChatMessage(methodCall);
        ImServiceLocator.getImService().getChatMessageHistoryList(request,
                NWChatMessageEntityForFlutter.class, new ChatHistoryCallback(this, request, result));
    }

    /**
     * Completes a pending getChatMessageList call; it keeps the request for its targetId and the
     * Result for the single reply.
     */
    private static class ChatListCallback implements ChatMessageListener<NWChatMessageEntityForFlutter> {
        private final NWChatMessageRequest request;
        private final MethodChannel.Result result;


        ChatListCallback(ImChannelHandler parent, NWChatMessageRequest request, MethodChannel.Result result) {
            this.request = request;
            this.result = result;
        }

        @Override
        public void onFailed(int code, String msg) {
            // Errors are returned through result.success with an error map, so Flutter gets a
            // normal return and must inspect the map's status.
            result.success(ResultMaps.error(code, msg));
        }

        @Override
        public void onSuccess(List<NWChatMessageEntityForFlutter> list, boolean hasMore) {
            // Reply shape is target_id, message_list and has_more, where has_more tells Flutter
            // whether another page can be requested.
            Map<String, Object> data = new HashMap<>();
            data.put("target_id", request.targetId);
            data.put("message_list", list);
            data.put("has_more", hasMore);
            ChatListResultCallback callback = new ChatListResultCallback(this);
            // The pending Result is completed only when conversion calls back; without that
            // callback the Flutter call would not return.
            JsonConverter.getInstance().convertToMap(data, callback);
        }

        /**
         * Receives the converted map and finishes the outer callback's pending Result by reaching
         * through the parent reference.
         */
        private static class ChatListResultCallback implements m.n.b<Map> {
            private final ChatListCallback parent;

            ChatListResultCallback(ChatListCallback parent) {
                this.parent = parent;
            }

            @Override
            public void call(Map map) {
                parent.result.success(ResultMaps.successWithData(map));
            }
        }
    }

    /**
     * Same reply flow as ChatListCallback, but for getChatMessageHistoryList; the map shape and
     * the error-as-success handling match.
     */
    private static class ChatHistoryCallback implements ChatMessageListener<NWChatMessageEntityForFlutter> {
        private final NWChatMessageRequest request;
        private final MethodChannel.Result result;

        ChatHistoryCallback(ImChannelHandler parent, NWChatMessageRequest request, MethodChannel.Result result) {
            this.request = request;
            this.result = result;
        }


        @Override
        public void onFailed(int code, String errorMessage) {
            // Like the list path, a failure is still delivered via result.success, wrapped by
            // ResultMaps.error.
            result.success(ResultMaps.error(code, errorMessage));
        }

        @Override
        public void onSuccess(List<NWChatMessageEntityForFlutter> list, boolean hasMore) {
            Map<String, Object> data = new HashMap<>();
            data.put("target_id", request.targetId);
            data.put("message_list", list);
            data.put("has_more", hasMore);
            // The nested callback holds this instance so it can reach the Result once conversion
            // is done.
            ChatHistoryResultCallback callback = new ChatHistoryResultCallback(this);
            JsonConverter.getInstance().convertToMap(data, callback);
        }

        private static class ChatHistoryResultCallback implements m.n.b<Map> {
            private final ChatHistoryCallback parent;

            ChatHistoryResultCallback(ChatHistoryCallback parent) {
                this.parent = parent;
            }

            @Override
            public void call(Map map) {
                // Completes the history call's Result with the converted target_id, message_list
                // and has_more map.
                parent.result.success(ResultMaps.successWithData(map));
            }
        }
    }

    // Reports each send state of a message to Flutter, tagged with the caller's message tag.
    public class SendResultListener<T extends NWChatMessageEntity<?>> implements SendMsgListener<T> {
        /**
         * Set once per send call and copied into each state event, so all events for one message
         * share the same tag.
         */
        public long messageTag;

        public SendResultListener(long messageTag) {
            this.messageTag = messageTag;
        }


        @Override
        public void onFailed(final int code, final String errorMessage, T message) {
            JsonConverter.getInstance().convertToMap(message, new m.n.b<Map>() {
                @Override
                public void call(Map map) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("message", map);
                    data.put("message_tag", messageTag);
                    notifySendMsgCallback(ResultMaps.errorWithData(code, errorMessage, data));
                }
            });

        }

        @Override
        public void onSending(T message) {
            JsonConverter.getInstance().convertToMap(message, new m.n.b<Map>() {
                @Override
                public void call(Map map) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("message", map);
                    data.put("message_tag", messageTag);
                    notifySendMsgCallback(ResultMaps.successWithData(data));
                }
            });
        }

        @Override
        public void onSuccess(T message) {
            JsonConverter.getInstance().convertToMap(message, new m.n.b<Map>() {
                @Override
                public void call(Map map) {
                    Map<String, Object> data = new HashMap<>();
                    data.put("message", map);
                    data.put("message_tag", messageTag);
                    notifySendMsgCallback(ResultMaps.successWithData(data));
                }
            });

        }
    }

    /**
     * All send, custom-send and resend outcomes share this one event name, and message_tag is what
     * links each event to its originating call.
     */
    public final void notifySendMsgCallback(Map<String, Object> data) {
        NvwaImDelegate.getInstance().sendEvent("sendMsgCallback", data);
    }
}
