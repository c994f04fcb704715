// Stand-in for the Flutter engine's DartExecutor (not served): the messenger of all channels. Java objects pass
// through as they are; a call on a channel with no handler is answered "not implemented", as Flutter does.
package io.flutter.embedding.engine.dart;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MessageHandler> handlers = new ConcurrentHashMap<>();
    private volatile DartSide dart;

    /** Who receives the messages sent to Dart. */
    public interface DartSide {
        void onMessage(String channel, MethodCall message);
    }

    public void setDartSide(DartSide dart) {
        this.dart = dart;
    }

    @Override
    public void setMessageHandler(String channel, MessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void send(String channel, MethodCall message) {
        DartSide receiver = dart;
        if (receiver != null) {
            receiver.onMessage(channel, message);
        }
    }

    /** A call from Dart on a channel. */
    public void handleMessageFromDart(String channel, MethodCall message, MethodChannel.Result reply) {
        MessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMessage(message, reply);
        }
    }
}
