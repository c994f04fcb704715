// Stand-in for the Shumei anti-fraud SDK (not served), a plain stand-in that lets the code run: create() takes the
// options and gives this install a device id (random, kept in the app's preferences); getDeviceId() answers it,
// and null before create().
package com.ishumei.smantifraud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class SmAntiFraud {
    private static volatile String sDeviceId;

    private SmAntiFraud() {
    }

    public static class SmOption {
        private String organization;
        private String appId;
        private boolean first;

        public void setOrganization(String organization) {
            this.organization = organization;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setFirst(boolean first) {
            this.first = first;
        }
    }

    public static synchronized boolean create(Context context, SmOption option) {
        if (context == null || option == null || option.organization == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences("smantifraud_stand_in", Context.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = "SM" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        sDeviceId = id;
        return true;
    }

    public static String getDeviceId() {
        return sDeviceId;
    }
}
