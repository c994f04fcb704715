// Stand-in for Flutter's EventChannel (the engine is not served). As in Flutter, Dart's "listen" and "cancel" reach
// the stream handler as calls on the channel; each event goes to Dart as a message named after the sink's method.
package io.flutter.plugin.common;

import java.util.Arrays;

public final class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (call, reply) -> {
            if ("listen".equals(call.method)) {
                handler.onListen(call.arguments, new EventSink() {
                    @Override
                    public void success(Object event) {
                        messenger.send(name, new MethodCall("success", event));
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        messenger.send(name, new MethodCall("error", Arrays.asList(errorCode, errorMessage, errorDetails)));
                    }

                    @Override
                    public void endOfStream() {
                        messenger.send(name, new MethodCall("endOfStream", null));
                    }
                });
                reply.success(null);
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
                reply.success(null);
            } else {
                reply.notImplemented();
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
