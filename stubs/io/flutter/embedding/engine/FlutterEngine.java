// Stand-in for the Flutter engine (not served): no Dart VM. It attaches the plug-ins and keeps the channels in its
// DartExecutor, where the one who plays Dart (the example host) makes calls and receives what is sent to Dart.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityControlSurface;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.systemchannels.PlatformChannel;
import io.flutter.plugin.common.PluginRegistry.RequestPermissionsResultListener;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformChannel platformChannel = new PlatformChannel(dartExecutor);
    private final PluginRegistry plugins;
    private final List<FlutterPlugin> attached = new CopyOnWriteArrayList<>();
    private final List<RequestPermissionsResultListener> permissionListeners = new CopyOnWriteArrayList<>();

    public FlutterEngine(Context context) {
        final FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), this, dartExecutor);
        plugins = new PluginRegistry() {
            @Override
            public void add(FlutterPlugin plugin) {
                attached.add(plugin);
                plugin.onAttachedToEngine(binding);
            }

            @Override
            public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
                for (FlutterPlugin plugin : attached) {
                    if (pluginClass.isInstance(plugin)) {
                        return plugin;
                    }
                }
                return null;
            }
        };
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformChannel getPlatformChannel() {
        return platformChannel;
    }

    public ActivityControlSurface getActivityControlSurface() {
        return activityControlSurface;
    }

    private final ActivityControlSurface activityControlSurface = new ActivityControlSurface() {
        @Override
        public void attachToActivity(Activity activity) {
            ActivityPluginBinding binding = new ActivityPluginBinding() {
                @Override
                public Activity getActivity() {
                    return activity;
                }

                @Override
                public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
                    permissionListeners.add(listener);
                }

                @Override
                public void removeRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
                    permissionListeners.remove(listener);
                }
            };
            for (FlutterPlugin plugin : attached) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(binding);
                }
            }
        }

        @Override
        public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean handled = false;
            for (RequestPermissionsResultListener listener : permissionListeners) {
                handled |= listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
            return handled;
        }
    };
}
