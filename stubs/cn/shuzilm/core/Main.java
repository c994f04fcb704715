package cn.shuzilm.core;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Stand-in for the Shuzilm (数盟) device-ID SDK (native, not served): answers the device id (smid) and the
 * open anonymous id (oaid) with ids derived from the device's ANDROID_ID, the same on each call.
 */
public class Main {

    public static void init(Context context, String publicKey) {
    }

    public static void getQueryID(Context context, String channel, String message, int type, Listener listener) {
        listener.handler(idOf(context, "smid"));
    }

    public static void getOpenAnmsID(Context context, Listener listener) {
        listener.handler(idOf(context, "oaid"));
    }

    private static String idOf(Context context, String kind) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((kind + ":" + androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder id = new StringBuilder();
            for (int i = 0; i < 16; i++) {
                id.append(String.format("%02x", digest[i]));
            }
            return id.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
