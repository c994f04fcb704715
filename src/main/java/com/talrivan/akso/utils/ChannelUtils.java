/*
 * Resolves the app's distribution channel by trying the Hume SDK reader first and then the channel
 * reader from the APK's application info. If neither yields a usable code, it falls back to a
 * fixed default. Each reader's failure is caught and logged, so the method never throws.
 */
package com.talrivan.akso.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.hume.readapk.HumeSDK;

import com.wellara.inke_channelinfo.ChannelVersionFetcher;

public class ChannelUtils {
    public static final String DEFAULT_CHANNEL = "TG000009529";
    public static final String INKE_SDK_DEFAULT_CHANNEL = "GF10000";

    public static String readChannel(Context context) {
        String channel;
        try {
            channel = HumeSDK.getChannel(context);
            // A non-empty Hume result wins outright; an empty result or an exception falls through
            // to the second reader.
            if (!TextUtils.isEmpty(channel)) return channel;
        } catch (Exception e) {
            Log.e("Both-Channel", "read hume channel failed with " + e.getMessage());
        }

        try {
            ChannelVersionFetcher apkChannelReader = new ChannelVersionFetcher(context.getApplicationInfo());
            channel = apkChannelReader.getChannelCode();

            // GF10000 counts as "no channel", just like an empty code, so it ends up as
            // DEFAULT_CHANNEL.
            if (!TextUtils.isEmpty(channel) && !INKE_SDK_DEFAULT_CHANNEL.equals(channel)) {
                return channel;
            }
        } catch (Exception e) {
            Log.e("Both-Channel", "read channel failed with " + e.getMessage());
        }
        // Reached when both readers failed, returned empty codes, or the second returned GF10000.
        return DEFAULT_CHANNEL;
    }
}
