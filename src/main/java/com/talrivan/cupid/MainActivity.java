package com.talrivan.cupid;

import android.os.Bundle;

import com.talrivan.toolkit.ToolkitPlugin;

import io.flutter.embedding.android.FlutterActivity;

/**
 * The app's launch screen: its lifecycle goes to Dart through the toolkit plug-in (athena_common_event_channel).
 */
public class MainActivity extends FlutterActivity {
    private ToolkitPlugin toolkit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolkit = (ToolkitPlugin) getFlutterEngine().getPlugins().get(ToolkitPlugin.class);
        toolkit.handleAppOnCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        toolkit.handleAppOnStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        toolkit.handleAppOnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        toolkit.handleAppOnPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        toolkit.handleAppOnStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        toolkit.handleAppOnRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        toolkit.handleAppOnDestroy();
    }
}
