/*
 * Bridges Flutter method-channel calls about IM messages to the NvwaCommonService looked up from
 * ServiceLocator. init registers each handler by name with the injected IRegisterMethodHandler, so
 * nothing answers these names until it has run. Each handler reads its arguments from the
 * MethodCall, forwards them to the service and answers the channel at once. Results that come
 * later flow back through CommonWrapper.invokeMethod: new messages as onNewMsgCallback tagged with
 * the caller's callbackId, and send outcomes as onSendMsgCallback tagged with messageId.
 * msgObservers keeps the listener built for each callbackId, so unregistering can hand that same
 * instance back to the service.
 */
package com.obronix.common.core.common_plugin.helper;

import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.common_plugin.CommonWrapper;
import com.obronix.common.core.common_plugin.IRegisterMethodHandler;

import app.startup.ServiceLocator;
import app.msg.ImMessageListener;
import com.wellara.luban.comm.conn.extend.send.MsgCallback;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>IM状态同步</p>
 */
public class ConnHelper {

    /**
     * Keyed by the Dart-supplied callbackId. Registering an id a second time replaces the entry,
     * so the earlier listener can no longer be found here and unRegisterMsgObserver cannot pass it
     * to the service.
     */
    public Map<String, ImMessageListener> msgObservers = new HashMap<>();
    public IRegisterMethodHandler mRegisterMethodHandler;

    public ConnHelper(IRegisterMethodHandler registerMethodHandler) {
        this.mRegisterMethodHandler = registerMethodHandler;
    }

    public void init() {
        mRegisterMethodHandler.registerMethod(
                "registerMsgObserver", this::registerMsgObserver);

        mRegisterMethodHandler.registerMethod(
                "unRegisterMsgObserver", this::unRegisterMsgObserver);

        mRegisterMethodHandler.registerMethod("sendMessage", this::sendMessage);

        mRegisterMethodHandler.registerMethod("subscribe", this::subscribe);

        mRegisterMethodHandler.registerMethod("unSubscribe", this::unSubscribe);

        mRegisterMethodHandler.registerMethod("syncHistory", this::syncHistory);

        mRegisterMethodHandler.registerMethod("isAvailable", this::isAvailable);
    }

    /**
     * The service's own isAvailable value is the channel result, so Dart gets it directly rather
     * than a null acknowledgement.
     */
    private void isAvailable(MethodCall call, MethodChannel.Result result) {
        result.success(
                ServiceLocator.getInstance()
                        .getService(NvwaCommonService.class)
                        .isAvailable());
    }

    private void registerMsgObserver(MethodCall call, MethodChannel.Result result) {

        String ev = call.argument("ev");
        String tp = call.argument("tp");

        // A missing ev or tp becomes "*", the value InitiateHelper passes for both. For example, a
        // call carrying only tp registers with event "*" and that type.
        String event = ev == null ? "*" : ev;
        String type = tp == null ? "*" : tp;

        // Captured by the listener, so every message it receives is sent back with the id Dart
        // registered it under.
        final String callbackId = call.argument("callbackId");

        ImMessageListener messageListener = new ImMessageListener() {
            @Override
            public void onNewMsg(JSONObject msg) {
                Map<String, Object> map = new HashMap<>();
                map.put("callbackId", callbackId);
                // The JSONObject is serialized to text and re-parsed by Gson into a HashMap, so
                // the message crosses the channel as a plain map.
                map.put(
                        "message", NwGson.get().fromJson(msg.toString(), HashMap.class));
                CommonWrapper.getInstance().invokeMethod("onNewMsgCallback", map);
            }
        };

        // The map entry is stored before the service registration, so the listener is already
        // findable by id when the service first holds it.
        msgObservers.put(callbackId, messageListener);
        ServiceLocator.getInstance()
                .getService(NvwaCommonService.class)
                .registerMsgDataCenterObserver(event, type, messageListener);

        // This only confirms the registration; messages arrive later through onNewMsgCallback.
        result.success(null);
    }

    private void sendMessage(MethodCall call, MethodChannel.Result result) {

        Map<String, Object> msg = call.argument("message");
        String messageId = call.argument("messageId");
        // The argument is unboxed into a primitive, so a call without needCallback throws
        // NullPointerException here.
        boolean needCallback = call.argument("needCallback");

        JSONObject object = new JSONObject(msg);

        // When needCallback is false, the service receives a null callback and Dart hears nothing
        // about the outcome.
        MsgCallback messageCallback = null;
        if (needCallback) {
            messageCallback =
                    new MsgCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            Map<String, Object> responseMap = new HashMap<>();
                            responseMap.put("messageId", messageId);
                            responseMap.put(
                                    "response",
                                    NwGson.get().fromJson(response.toString(), HashMap.class));
                            // Code 0 and an empty cause mark success. onFail sends the same four
                            // keys with a null response, so Dart reads both cases the same way.
                            responseMap.put("code", 0);
                            responseMap.put("cause", "");

                            CommonWrapper.getInstance().invokeMethod("onSendMsgCallback", responseMap);
                        }

                        @Override
                        public void onFail(int errCode, Throwable cause) {
                            Map<String, Object> responseMap = new HashMap<>();
                            responseMap.put("messageId", messageId);
                            responseMap.put("response", null);
                            responseMap.put("code", errCode);
                            // getMessage can be null, and Dart then receives a null cause.
                            responseMap.put("cause", cause.getMessage());
                            CommonWrapper.getInstance().invokeMethod("onSendMsgCallback", responseMap);
                        }
                    };
        }

        ServiceLocator.getInstance()
                .getService(NvwaCommonService.class)
                .sendMessage(object, messageCallback);

        // The result only confirms the hand-off to the service; the delivery outcome, if
        // requested, comes through onSendMsgCallback.
        result.success(null);
    }

    private void subscribe(MethodCall call, MethodChannel.Result result) {

        String subscribeId = call.argument("subscribeId");

        // The subscribeId is passed on unchanged, with no null check here.
        ServiceLocator.getInstance().getService(NvwaCommonService.class).subscribe(subscribeId);
        result.success(null);
    }

    private void syncHistory(MethodCall call, MethodChannel.Result result) {

        String subscribeId = call.argument("subscribeId");

        ServiceLocator.getInstance().getService(NvwaCommonService.class).syncHistoryMsg(subscribeId);

        result.success(null);
    }

    private void unRegisterMsgObserver(MethodCall call, MethodChannel.Result result) {
        String callbackId = call.argument("callbackId");

        // An unknown or already removed id yields null from remove, and that null is still passed
        // to the service.
        ImMessageListener msgListener = msgObservers.remove(callbackId);
        ServiceLocator.getInstance()
                .getService(NvwaCommonService.class)
                .unregisterMsgDataCenterObserver(msgListener);
        result.success(null);
    }

    private void unSubscribe(MethodCall call, MethodChannel.Result result) {
        String subscribeId = call.argument("subscribeId");
        ServiceLocator.getInstance().getService(NvwaCommonService.class).unsubscribe(subscribeId);
        result.success(null);
    }
}
