// Stand-in for Flutter's PlatformChannel (the engine is not served). The stand-in engine has no platform plug-in, so
// no handler is set; the field keeps Flutter's name, which code reaches by reflection.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;

public class PlatformChannel {
    private PlatformMessageHandler platformMessageHandler;

    public PlatformChannel(DartExecutor dartExecutor) {
    }

    public interface PlatformMessageHandler {
        CharSequence getClipboardData();
    }
}
