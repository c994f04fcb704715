// Stand-in for Flutter's ActivityControlSurface (the engine is not served): the host attaches its Activity to the
// ActivityAware plug-ins and hands on the Activity's permission results, as FlutterActivity does.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityControlSurface {
    void attachToActivity(Activity activity);

    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
