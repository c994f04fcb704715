// Stand-in for the Flutter engine's plug-in registry (the engine is not served): add() attaches a plug-in, get()
// gives the attached plug-in of a class.
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);

    FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass);
}
