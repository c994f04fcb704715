/*
 * Binds IM method names from Flutter to handler methods through HandlerRegistry, and
 * registerMethods must run before any of them can be reached. The handlers delegate to the IM
 * service from ImServiceLocator and to NvwaImFlutterService from ServiceLocator. Their one piece
 * of shared state is longConnectionListener. That listener relays long-connection messages of
 * known types to Flutter as events on the main thread, through ImEventDelegate. Replies to Dart,
 * errors included, go through result.success with maps built by ResultMaps.
 */
package app.im.flutter;

import android.os.Build;

import app.flutter.HandlerRegistry;
import app.flutter.ImEventChannels;
import app.flutter.ImEventDelegate;
import app.flutter.map.ResultMaps;
import app.im.ImServiceLocator;
import app.im.util.LongConverter;
import app.im.util.MainThreadRunner;

import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;
import com.obronix.common.newimcomponent.api.listener.ImLongConnectionListener;

import app.startup.ServiceLocator;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ImMethodHandler {

    public HandlerRegistry registrar;

    /**
     * Holds the listener this handler registered with the IM service, or null when none is held.
     * It is replaced on each registration and cleared on unregistration.
     */
    public ImLongConnectionListener longConnectionListener;

    public ImMethodHandler(HandlerRegistry registrar) {
        this.registrar = registrar;
    }

    /**
     * The keys are the names Dart calls, which differ from some Java names: "init" reaches init2
     * and "login" reaches login2.
     */
    public void registerMethods() {
        registrar.register("init", this::init2);
        registrar.register("login", this::login2);
        registrar.register("logout", this::logout2);
        registrar.register("release", this::release);
        registrar.register("registerContentType", this::registerContentType);
        registrar.register("registerLongConnectionListener", this::registerLongConnectionListener2);
        registrar.register("unRegisterImLongConnectionListener", this::unRegisterLongConnectionListener);
        registrar.register("getPlatformVersion", this::getPlatformVersion);
    }


    public final void getPlatformVersion(MethodCall call, MethodChannel.Result result) {
        // Unlike the other handlers, this replies with a plain string such as "Android 14", not a
        // ResultMaps map.
        result.success("Android " + Build.VERSION.RELEASE);
    }

    //初始化
    public final void init2(MethodCall call, MethodChannel.Result result) {
        // The IM service is initialized before any content type is registered, and a fixed set of
        // types follows. registerContentType can add more types later.
        ImServiceLocator.getImService().init();
        ServiceLocator.getInstance().get(NvwaImFlutterService.class).registerFlutterContentType(1);
        ServiceLocator.getInstance().get(NvwaImFlutterService.class).registerFlutterContentType(2);
        ServiceLocator.getInstance().get(NvwaImFlutterService.class).registerFlutterContentType(30);
        ServiceLocator.getInstance().get(NvwaImFlutterService.class).registerFlutterContentType(31);
        ServiceLocator.getInstance().get(NvwaImFlutterService.class).registerFlutterContentType(32);
        ServiceLocator.getInstance().get(NvwaImFlutterService.class).registerFlutterContentType(33);
        ServiceLocator.getInstance().get(NvwaImFlutterService.class).registerFlutterContentType(34);
        result.success(ResultMaps.success());
    }

    //登录
    public final void login2(MethodCall call, MethodChannel.Result result) {
        //参数
        long uid = LongConverter.toLong(call.argument("uid"));
        // uid is converted to a long by LongConverter. user_model is passed to login as an untyped
        // object, with no conversion here.
        Object objModel = call.argument("user_model");
        ImServiceLocator.getImService().login(uid, objModel);
        result.success(ResultMaps.success());
    }

    //登出
    public final void logout2(MethodCall call, MethodChannel.Result result) {
        ImServiceLocator.getImService().logout();

        result.success(ResultMaps.success());
    }

    //注册消息类型
    public final void registerContentType(MethodCall call, MethodChannel.Result result) {

        //参数
        List<Integer> contentTypes = call.argument("content_type");//int类型

        // A missing or empty list gets error -1, and nothing is registered.
        if (contentTypes == null || contentTypes.size() == 0) {
            result.success(ResultMaps.error(-1, "contentTypes null"));
            return;
        }

        for (Integer type : contentTypes) {
            ServiceLocator.getInstance().get(NvwaImFlutterService.class).registerFlutterContentType(type);
        }

        result.success(ResultMaps.success());
    }

    public final void registerLongConnectionListener2(MethodCall call, MethodChannel.Result result) {
        // The earlier listener is removed first, so repeated registration calls leave one listener
        // attached and do not send each message twice.
        if (longConnectionListener != null) {
            ImServiceLocator.getImService().unRegisterImLongConnectionListener(longConnectionListener);
        }
        longConnectionListener = new ImLongConnectionListener() {
            @Override
            public void onNewMsg(String type, JSONObject data) {
                //转发给flutter
                for (int i = 0; i < ImEventChannels.eventNames.length; i++) {
                    // Only types found in ImEventChannels.eventNames are forwarded, and other
                    // types are dropped. The break after the first match means one message yields
                    // at most one event.
                    if (type.equals(ImEventChannels.eventNames[i])) {
                        // The event is sent on the main thread, because Flutter channel messages
                        // must come from the platform thread while this callback may arrive on
                        // another.
                        MainThreadRunner.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                Map map = new HashMap();
                                map.put("tp", type);
                                // Dart receives the type under "tp" and the JSON text under
                                // "message". Null data becomes an empty string.
                                map.put("message", data == null ? "" : data.toString());
                                ImEventDelegate.getInstance().sendEvent("onLongConnectionListener", ResultMaps.successWithData(map));
                            }
                        });
                        break;
                    }
                }
            }
        };
        ImServiceLocator.getImService().registerLongConnectionListener(longConnectionListener);

        result.success(ResultMaps.success());
    }

    public final void unRegisterLongConnectionListener(MethodCall call, MethodChannel.Result result) {
        ImServiceLocator.getImService().unRegisterImLongConnectionListener(longConnectionListener);
        // The field is cleared, so a later registration does not unregister this listener a second
        // time.
        longConnectionListener = null;

        result.success(ResultMaps.success());
    }

    public final void release(MethodCall call, MethodChannel.Result result) {
    }
}
