// Stand-in for the Flutter engine's plug-in registry (the engine is not served): add() attaches a plug-in.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
