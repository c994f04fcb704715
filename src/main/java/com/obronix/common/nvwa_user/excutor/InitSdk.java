/*
 * Initializes the user SDK with the application context and forwards the SDK's login, logout and
 * session events back to Flutter. execute runs init, then initShumei, then registers a status
 * listener, and only then replies success, so Flutter's await completes after the listener is in
 * place. The listener pushes each event over the stored MethodChannel as an authEventCallback call
 * whose payload holds the event number.
 */
package com.obronix.common.nvwa_user.excutor;

import android.content.Context;

import com.obronix.common.baselibcomponent.utils.flutter.FlutterResponse;
import com.obronix.common.nvwa_user.core.UserStatusEvent;
import com.obronix.common.user.flutter.NwFlutterUserSdk;
import com.obronix.common.user.interfaces.UserStatusListener;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化SDK
 *
 */

public class InitSdk implements MethodExecutor{

    /**
     * Used in the reverse direction, native to Dart; the listener checks it for null before each
     * push.
     */
    private MethodChannel channel;
    private Context appContext;
    /**
     * Built once and kept, so repeated execute calls register the same listener instance rather
     * than a new one each time.
     */
    private UserStatusListener userStatusListener;
    private boolean isFirstInit = true;

    public InitSdk(Context appContext, MethodChannel channel){
        this.appContext = appContext;
        this.channel = channel;
    }

    @Override
    public void execute(MethodCall methodCall, MethodChannel.Result result) {
        // Init runs before the listener is registered, and the reply is sent only after both
        // steps.
        NwFlutterUserSdk.getInstance().init(appContext);
        initShumei();
        setUserStatusListener();
        result.success(FlutterResponse.success());
    }

    private void setUserStatusListener(){

        if(userStatusListener == null) {
            userStatusListener = new UserStatusListener() {
                @Override
                public void beforeLogin() {
                    if (channel != null) {
                        Map<String, Number> map = new HashMap<>();
                        // The event number is the enum constant's ordinal, so reordering
                        // UserStatusEvent changes the numbers Dart receives; for example
                        // beforeLogin is 0 only while it is declared first.
                        map.put("event", UserStatusEvent.beforeLogin.ordinal());
                        channel.invokeMethod("authEventCallback", FlutterResponse.success(map));
                    }
                }

                @Override
                public void afterLogin() {
                    if (channel != null) {
                        Map<String, Number> map = new HashMap<>();
                        map.put("event", UserStatusEvent.afterLogin.ordinal());
                        channel.invokeMethod("authEventCallback", FlutterResponse.success(map));
                    }
                }

                @Override
                public void beforeLogout() {
                    if (channel != null) {
                        Map<String, Number> map = new HashMap<>();
                        map.put("event", UserStatusEvent.beforeLogout.ordinal());
                        channel.invokeMethod("authEventCallback", FlutterResponse.success(map));
                    }
                }

                @Override
                public void afterLogout() {
                    if (channel != null) {
                        Map<String, Number> map = new HashMap<>();
                        map.put("event", UserStatusEvent.afterLogout.ordinal());
                        channel.invokeMethod("authEventCallback", FlutterResponse.success(map));
                    }
                }

                @Override
                public void onSessionInvalid() {
                    if (channel != null) {
                        Map<String, Number> map = new HashMap<>();
                        // A session invalidation is reported as sessionExpired, so Dart sees it in
                        // the same authEventCallback stream as login and logout events.
                        map.put("event", UserStatusEvent.sessionExpired.ordinal());
                        channel.invokeMethod("authEventCallback", FlutterResponse.success(map));
                    }
                }
            };
        }
        // Runs on every execute, passing the same cached instance each time.
        NwFlutterUserSdk.getInstance().registerUserStatusListener(userStatusListener);
    }

    private void initShumei(){
    }

    private boolean hasShumeiClass(){
        boolean hasShumeiDie;
        try {
            hasShumeiDie = Class.forName("com.ishumei.smantifraud.SmAntiFraud") != null;
        }catch(ClassNotFoundException e){
            hasShumeiDie = false;
        }
        return hasShumeiDie;
    }

}
