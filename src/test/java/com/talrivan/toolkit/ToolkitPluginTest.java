package com.talrivan.toolkit;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.os.Environment;

import com.talrivan.cupid.example.Host;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolkitPluginTest {
    @Test
    public void answersThePlatformVersionAndTheExternalStorageRoot() {
        Host host = new Host(null);
        assertEquals("Android " + Build.VERSION.RELEASE, host.call("toolkit", "getPlatformVersion", null).value);
        assertEquals(Environment.getExternalStorageDirectory().getPath(),
                host.call("toolkit", "getExternalStorageRootDirectory", null).value);
        assertEquals("notImplemented", host.call("toolkit", "getBatteryLevel", null).kind);
    }

    @Test
    public void theLaunchScreensLifecycleReachesDart() throws Exception {
        Host host = new Host(null);
        host.call("athena_common_event_channel", "listen", null);
        // the screen made at the start is closed; the app is opened again, sent to the background, brought back, closed
        for (String line : new String[]{"host close", "host open", "host background true", "host background false", "host close"}) {
            host.callLine(line);
        }
        String sent = "athena_common_event_channel success ";
        List<String> events = new ArrayList<>();
        for (String message : host.messages) {
            if (message.startsWith(sent)) {
                events.add(new JSONObject((String) new JSONTokener(message.substring(sent.length())).nextValue()).getString("event_name"));
            }
        }
        assertEquals(Arrays.asList("AppOnPause", "AppOnStop", "AppOnDestroy", "AppOnCreate", "AppOnStart", "AppOnResume",
                "AppOnPause", "AppOnStop", "AppOnRestart", "AppOnStart", "AppOnResume", "AppOnPause", "AppOnStop",
                "AppOnDestroy"), events);
    }
}
