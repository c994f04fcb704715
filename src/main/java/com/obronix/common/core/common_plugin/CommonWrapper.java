/*
 * Bridges a Flutter method channel and an event channel to Java handlers kept by name. init stores
 * the channels and installs a stream handler that tracks the current event sink. It then builds
 * the initiate and connection helpers with this wrapper. onMethodCall routes each incoming call to
 * the handler registered for its method name. invokeMethod and onNewMessage send data to Dart on
 * the main thread. Until init runs, invokeMethod does nothing.
 */
package com.obronix.common.core.common_plugin;

import android.content.Context;
import android.util.Log;

import com.obronix.common.baselibcomponent.util.Singleton;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;
import com.obronix.common.core.common_plugin.helper.ConnHelper;
import com.obronix.common.core.common_plugin.helper.InitiateHelper;
import com.obronix.common.core.common_plugin.util.Consumer;
import app.im.util.MainThreadRunner;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommonWrapper implements IRegisterMethodHandler {
    public static final String TAG = "CommonWrapper";

    /**
     * Created lazily on first get, so getInstance returns one shared wrapper.
     */
    public static Singleton<CommonWrapper> singleton = new Singleton<CommonWrapper>() {
        @Override
        public CommonWrapper create() {
            return new CommonWrapper();
        }
    };

    public static CommonWrapper getInstance() {
        return singleton.get();
    }

    public Context mContext;
    public MethodChannel mMethodChannel;
    public EventChannel mNewMessageChannel;

    /**
     * Set when the Dart side listens and cleared on cancel; while it is null, onNewMessage drops
     * messages.
     */
    public EventChannel.EventSink mNewMessageEvents;

    /**
     * Keyed by Flutter method name; onMethodCall looks handlers up here.
     */
    public final Map<String, Consumer<MethodCall, MethodChannel.Result>> mFuncs = new HashMap<>();

    public void init(Context context,
                     MethodChannel methodChannel,
                     EventChannel newMessageChannel) {
        mContext = context;
        mMethodChannel = methodChannel;
        mNewMessageChannel = newMessageChannel;

        // Only one sink is kept, so a new listen replaces the earlier one.
        mNewMessageChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                mNewMessageEvents = events;
            }

            @Override
            public void onCancel(Object arguments) {
                mNewMessageEvents = null;
            }
        });

        // The helpers are built only after the channels and the sink tracking are in place.
        new InitiateHelper(this).init();
        new ConnHelper(this).init();
    }

    public void invokeMethod(final String method, final Map<String, Object> arguments) {
        if (mMethodChannel == null) {
            return;
        }
        // Channel calls run on the main thread; from any other thread the call is posted there.
        if (MainThreadRunner.isMainThread()) {
            mMethodChannel.invokeMethod(method, arguments);
        } else {
            MainThreadRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    mMethodChannel.invokeMethod(method, arguments);
                }
            });
        }
    }

    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
        // Relies on init having set mMethodChannel.
        mMethodChannel.setMethodCallHandler(null);
    }

    /**
     * Returns true whenever a handler exists, even if it throws; the exception goes back to Dart
     * as error code "flutterJavaError". An unknown name answers notImplemented and returns false.
     */
    public boolean onMethodCall(MethodCall call, MethodChannel.Result result) {
        Consumer<MethodCall, MethodChannel.Result> consumer = mFuncs.get(call.method);
        if (consumer != null) {
            try {
                consumer.accept(call, result);
            } catch (Exception e) {
                e.printStackTrace();
                String msg = call.method + " 桥接方法异常 " + e.getMessage();
                Log.e(TAG, msg);
                result.error("flutterJavaError", "桥接方法异常 " + e.getMessage(), null);
            }
            return true;
        } else {
            result.notImplemented();
            return false;
        }
    }

    public void onNewMessage(final JSONObject msg) {
        if (msg != null && mNewMessageEvents != null) {
            // The message is turned into text on the calling thread, before the post.
            final String text = msg.toString();
            MainThreadRunner.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The sink is read again on the main thread because onCancel may have cleared
                    // it after the earlier check.
                    EventChannel.EventSink events = mNewMessageEvents;
                    if (events != null) {
                        // The JSON text is parsed into a HashMap, which the event channel can send
                        // to Dart.
                        events.success(NwGson.get().fromJson(text, HashMap.class));
                    }
                }
            });
        }
    }

    @Override
    public void registerMethod(String name, Consumer<MethodCall, MethodChannel.Result> func) {
        // A later registration under the same name replaces the earlier handler.
        mFuncs.put(name, func);
    }
}
