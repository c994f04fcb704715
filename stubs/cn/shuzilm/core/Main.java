// Stand-in for the Shuzilm (数盟) device-ID SDK (not served): a plain stand-in that lets the code run.
// The device id (smid) is a random id made once per install and kept in the app's preferences;
// there is no OAID provider here, so the OAID query answers an empty id.
package cn.shuzilm.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class Main {
    private static SharedPreferences sPreferences;

    public static synchronized void init(Context context, String pubKey) {
        sPreferences = context.getApplicationContext().getSharedPreferences("shuzilm_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized void getQueryID(Context context, String channel, String message, int type, Listener listener) {
        if (sPreferences == null) {
            init(context, null);
        }
        String id = sPreferences.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sPreferences.edit().putString("id", id).apply();
        }
        listener.handler(id);
    }

    public static void getOpenAnmsID(Context context, Listener listener) {
        listener.handler("");
    }
}
