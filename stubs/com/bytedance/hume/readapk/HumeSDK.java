// Stand-in for ByteDance's Hume SDK (not served), which reads a channel that ByteDance's packer writes into the APK.
// No APK here was made by that packer, so the stand-in finds no channel (null) and the caller reads its own.
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return null;
    }
}
