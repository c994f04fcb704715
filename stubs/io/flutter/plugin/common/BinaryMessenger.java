// Stand-in for the Flutter engine's BinaryMessenger (the engine is not served). There is no codec: the messages are
// the Java objects themselves. A channel's handler takes the calls that Dart makes on it; send() carries a message
// from the native side to Dart.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    void setMessageHandler(String channel, MessageHandler handler);

    void send(String channel, MethodCall message);

    interface MessageHandler {
        void onMessage(MethodCall message, MethodChannel.Result reply);
    }
}
