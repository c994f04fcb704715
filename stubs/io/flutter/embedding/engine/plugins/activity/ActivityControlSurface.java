// Stand-in for Flutter's ActivityControlSurface (the engine is not served): what attaches the engine's activity-aware
// plug-ins to an activity.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityControlSurface {
    void attachToActivity(Activity activity);
}
