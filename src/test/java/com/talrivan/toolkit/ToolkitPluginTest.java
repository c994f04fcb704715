package com.talrivan.toolkit;

import static org.junit.Assert.assertEquals;

import android.os.Build;
import android.os.Environment;

import com.talrivan.cupid.example.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
