// Stand-in for Flutter's FlutterActivity (the engine is not served): the screen of a cached engine. On creation it
// takes the engine its intent names ("cached_engine_id") and attaches it to itself (the ActivityAware plug-ins).
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = FlutterEngineCache.getInstance().get(getIntent().getStringExtra("cached_engine_id"));
        flutterEngine.getActivityControlSurface().attachToActivity(this);
    }

    protected FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
