// Stand-in for the Flutter engine (not served): no Dart VM. It attaches the plug-ins and keeps the channels in its
// DartExecutor, where the one who plays Dart (the example host) makes calls and receives what is sent to Dart.
// The host attaches an activity through the activity control surface, as a FlutterActivity does.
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
    private final List<FlutterPlugin> added = new CopyOnWriteArrayList<>();
    private final PluginRegistry plugins;
    private volatile ActivityPluginBinding activityBinding;

    public FlutterEngine(Context context) {
        final FlutterPlugin.FlutterPluginBinding binding =
                new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), this, dartExecutor);
        plugins = plugin -> {
            added.add(plugin);
            plugin.onAttachedToEngine(binding);
            ActivityPluginBinding attached = activityBinding;
            if (attached != null && plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(attached);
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
        return activity -> {
            final List<RequestPermissionsResultListener> listeners = new CopyOnWriteArrayList<>();
            activityBinding = new ActivityPluginBinding() {
                @Override
                public Activity getActivity() {
                    return activity;
                }

                @Override
                public void addRequestPermissionsResultListener(RequestPermissionsResultListener listener) {
                    listeners.add(listener);
                }
            };
            for (FlutterPlugin plugin : added) {
                if (plugin instanceof ActivityAware) {
                    ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
                }
            }
        };
    }
}
