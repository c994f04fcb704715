/*
 * Handles setup and session calls from Flutter. build turns the call's argument map into an
 * NvwaConfigBuilder, hands it to NvwaCommonService, starts the config refresh and registers one
 * message observer. userDidLogin, userDidLogout and clearConnCache forward to the matching service
 * methods. The message observer lives in a static field, so only the first registerMsgObserver
 * call across all instances registers it. CommonPluginConnStateObserver turns selected connection
 * events into invokeMethod calls to Dart.
 */
package com.obronix.common.core.common_plugin.helper;

import android.app.Application;

import com.quavatro.ingkee.logger.IKLog;
import com.obronix.common.newimcomponent.domain.utils.GsonManager;
import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.core.api.NvwaCommonService;
import com.obronix.common.core.api.NvwaConfigBuilder;
import com.obronix.common.core.common_plugin.CommonWrapper;
import com.obronix.common.core.common_plugin.IRegisterMethodHandler;

import app.startup.ServiceLocator;
import app.net.protocol.ChannelListener;
import app.net.protocol.Packet;
import app.net.protocol.address.Address;
import app.login.LoginEvent;
import app.msg.ImMessageListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InitiateHelper {

    /**
     * Static so the null check in registerMsgObserver holds for every InitiateHelper instance;
     * nothing here clears it.
     */
    public static ImMessageListener mMsgObserver;
    public IRegisterMethodHandler mRegisterMethodHandler;

    public InitiateHelper(IRegisterMethodHandler registerMethodHandler){
        this.mRegisterMethodHandler = registerMethodHandler;
    }

    public void init(){
        mRegisterMethodHandler.registerMethod("build", this::build);
        mRegisterMethodHandler.registerMethod("userDidLogin", this::userDidLogin);
        mRegisterMethodHandler.registerMethod("userDidLogout", this::userDidLogout);
        mRegisterMethodHandler.registerMethod("clearConnCache", this::clearConnCache);
    }

    private void build(MethodCall call, MethodChannel.Result result) {
        NvwaConfigBuilder nvwaConfigBuilder = new NvwaConfigBuilder();
        // The arguments must be a HashMap, and each value below is cast to its expected type. A
        // value of another type, such as session sent as a string, throws ClassCastException.
        HashMap jsData = (HashMap)call.arguments;

        nvwaConfigBuilder
                .setAppKey((String) jsData.get("appKey"))
                .setConnectionSession((Integer) jsData.get("session"))
                .setCv((String) jsData.get("cv"))
                .setPublicUrl("")
                .setTestUrl("")
                .setPublicHost((String) jsData.get("host"))
                .setTestHost((String) jsData.get("testHost"))
                .setIsPublicEnv((Integer) jsData.get("isPublicEnv"))
                .setEffectsLicense((String) jsData.get("effectsLicense"))
                .setConnStateObserver(new CommonPluginConnStateObserver())
                .build();

        // The config data is set before startRefreshConfig is called. CommonWrapper's mContext
        // must be an Application, or the cast throws.
        ServiceLocator.getInstance().getService(NvwaCommonService.class)
                .setConnRefreshConfigData((Application) CommonWrapper.getInstance().mContext, nvwaConfigBuilder);

        ServiceLocator.getInstance().getService(NvwaCommonService.class).startRefreshConfig();

        // Runs on every build, but the static guard means only the first build registers an
        // observer.
        registerMsgObserver();

        result.success(FlutterResponse.success());
    }

    private void clearConnCache(MethodCall call, MethodChannel.Result result) {
        ServiceLocator.getInstance().getService(NvwaCommonService.class).clearCache();
        result.success(true);
    }

    private void userDidLogin(MethodCall call, MethodChannel.Result result) {
        Map map = (HashMap)call.arguments;

        // Going through toString accepts an Integer, a Long or a numeric string, so 12345 becomes
        // "12345" and then 12345L. A missing userID throws NullPointerException.
        long userId = Long.parseLong(map.get("userID").toString());
        String session = (String) map.get("session");

        ServiceLocator.getInstance().getService(NvwaCommonService.class)
                .onLogin(userId, session);

        result.success(FlutterResponse.success());
    }

    private void userDidLogout(MethodCall call, MethodChannel.Result result) {
        ServiceLocator.getInstance().getService(NvwaCommonService.class).logout();

        result.success(FlutterResponse.success());
    }

    /**
     * Only the first call creates and registers the listener; later calls only log "has
     * registered".
     */
    public void registerMsgObserver() {

        if (mMsgObserver == null) {
            mMsgObserver = new ImMessageListener() {
                @Override
                public void onNewMsg(JSONObject data) {
                    IKLog.i("CommonWrapper", "onNewMsg" + data.toString());

                    // Every message goes to CommonWrapper.onNewMessage, unfiltered, because the
                    // observer is registered with "*" for both event and type.
                    CommonWrapper.getInstance().onNewMessage(data);
                }
            };

            IKLog.i("CommonWrapper", "registerMsgObserver");
            ServiceLocator.getInstance()
                    .getService(NvwaCommonService.class)
                    .registerMsgDataCenterObserver("*", "*", mMsgObserver);
        } else {
            IKLog.i("CommonWrapper", "has registered");
        }
    }

    /**
     * Forwards some ChannelListener events to Dart through CommonWrapper. The start, cancel,
     * active, read and shutdown callbacks are empty, so Dart hears nothing of those events.
     */
    public static class CommonPluginConnStateObserver implements ChannelListener {

        private void invokeMethod(String method, Map params) {
            CommonWrapper.getInstance().invokeMethod(method, params);
        }

        @Override
        public void onConnectStart() {

        }

        @Override
        public void onConnectSuccess(Address address, long cost) {
            Map map = new HashMap();
            // The address is serialized to a JSON string with GsonManager, so it crosses the
            // channel as text alongside the long cost.
            map.put("addr", GsonManager.getInstance().toJson(address));
            map.put("cost", cost);
            invokeMethod("onConnectSuccess", map);
        }

        @Override
        public void onConnectCanceled(Address addr, long cost) {

        }

        @Override
        public void onConnectFailed(Throwable cause, long cost) {
            Map map = new HashMap();
            map.put("message", cause.getMessage());
            map.put("cost", cost);
            // Dart receives this under onConnectFail, not the listener's name onConnectFailed.
            invokeMethod("onConnectFail", map);
        }

        @Override
        public void onChannelActive() {

        }

        @Override
        public void onChannelInActive() {
            // The break event carries no data, so the params are null.
            invokeMethod("onConnectBreak", null);
        }

        @Override
        public void onChannelRead(Packet packet) {

        }

        @Override
        public void onShutdown() {

        }

        @Override
        public void onUserEvent(Object event) {
            // Only a LoginEvent is forwarded, reduced to its success flag; other user events are
            // dropped.
            if (event instanceof LoginEvent) {
                Map map = new HashMap();
                map.put("success", ((LoginEvent) event).success);
                invokeMethod("onLoginResult", map);
            }
        }

        @Override
        public void onExceptionCaught(Throwable cause) {
            Map map = new HashMap();
            map.put("message", cause.getMessage());
            invokeMethod("onExceptionCaught", map);
        }
    }

}
