/*
 * Routes Flutter method calls to handlers keyed by method name, and pushes events back to Dart
 * over the same channel. There is one shared instance. Its init stores the channel and then passes
 * the instance to the initiate, conversation, group and user-info helpers. Handlers enter the map
 * only through register. Until that happens every call is answered with notImplemented.
 * handleMethodCall looks up the name, runs the handler, and turns any Exception it throws into a
 * Flutter error reply.
 */
package app.flutter;

import android.content.Context;
import android.util.Log;

import com.obronix.common.nvwa_im.helper.ConversationHelper;
import com.obronix.common.nvwa_im.helper.GroupHelper;
import com.obronix.common.nvwa_im.helper.InitiateHelper;
import com.obronix.common.nvwa_im.helper.UserInfoHelper;
import app.im.util.BiCallback;
import app.im.util.ContextHelper;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class NvwaImDelegate implements HandlerRegistry {
    public MethodChannel channel;

    /**
     * Method name to handler. Registering the same name again replaces the earlier handler.
     */
    public final Map<String, BiCallback<MethodCall, MethodChannel.Result>> handlers = new HashMap<>();

    public static NvwaImDelegate getInstance() {
        return NvwaImDelegate.InstanceHolder.getInstance();
    }

    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialized, which happens
     * on the first getInstance call.
     */
    public static class InstanceHolder {
        public static final NvwaImDelegate INSTANCE = new NvwaImDelegate();

        public static NvwaImDelegate getInstance() {
            return NvwaImDelegate.InstanceHolder.INSTANCE;
        }
    }

    public NvwaImDelegate() {
    }

    public void init(Context applicationContext, MethodChannel channel) {
        // ContextHelper and the channel are both set before any helper is created, so the helpers'
        // init steps run with them already in place.
        ContextHelper.setup(applicationContext);
        this.channel = channel;
        new InitiateHelper(this).init(applicationContext);
        new ConversationHelper(this).init();
        new GroupHelper(this).init();
        new UserInfoHelper(this).init();
    }

    /**
     * Returns true whenever a handler was found, even if it threw. Returns false only when no
     * handler matched, after replying notImplemented.
     */
    public boolean handleMethodCall(MethodCall call, MethodChannel.Result result) {
        BiCallback<MethodCall, MethodChannel.Result> handler = handlers.get(call.method);
        if (handler != null) {
            try {
                handler.accept(call, result);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("NvwaImSdkDelegate", call.method + " 桥接方法异常 " + e.getMessage());
                result.error("flutterJavaError", "桥接方法异常 " + e.getMessage(), null);
            }
        } else {
            result.notImplemented();
            return false;
        }
        return true;
    }

    /**
     * The event is dropped silently if init has not stored a channel yet. Otherwise Dart's handler
     * for eventName is invoked with the map as its arguments.
     */
    public void sendEvent(String eventName, Map<String, Object> isolateMsg) {
        if (channel != null) {
            channel.invokeMethod(eventName, isolateMsg);
        }
    }

    @Override
    public void register(String method, BiCallback<MethodCall, MethodChannel.Result> value) {
        handlers.put(method, value);
    }

}
