/*
 * Keeps shared settings such as the app key, user and creator ids, live and room ids, sessions and
 * an effects license in one private SharedPreferences file named nvwa_common, through static
 * setters and getters. The file is opened once, in the static initializer, from the Application
 * held by NvwaGlobalContext, so that context must be set before this class is first used. Setters
 * write with apply(), so a later getter sees the new value at once while the disk write happens in
 * the background. Getters return an empty string or 0 for keys never stored.
 */
package com.obronix.common.baselibcomponent.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * 设置一些公共的sharedPreference
 */
public class LiveCommonStorage {

    /**
     * Each key must be read with the type it was written with: uid and creator_id as long,
     * conn_session as int, the rest as strings, or SharedPreferences throws ClassCastException.
     */
    public static final String PREF_UID = "uid";
    public static final String PREF_CREATOR_ID = "creator_id";
    public static final String PREF_LIVE_ID = "live_id";
    public static final String PREF_ROOM_ID = "room_id";
    public static final String PREF_APP_KEY = "app_key";
    public static final String PREF_APPCV_KEY = "app_cv";
    public static final String PREF_USER_SESSION = "user_session";
    public static final String PREF_CONN_SESSION = "conn_session";

    public static final String PREF_EFFECTS_LICENSE = "effects_license";


    public static SharedPreferences sp = null;

    static {
        // If NvwaGlobalContext has no Application yet, this throws NullPointerException, the class
        // fails to initialize and every later call to it fails too.
        sp = NvwaGlobalContext.getAppContext().getSharedPreferences("nvwa_common", Context.MODE_PRIVATE);
    }


    public static void setAppKey(String key) {
        sp.edit().putString(PREF_APP_KEY, key).apply();
    }

    public static String getAppKey() {
        return sp.getString(PREF_APP_KEY, "");
    }

    public static void setAppCV(String key) {
        sp.edit().putString(PREF_APPCV_KEY, key).apply();
    }

    public static String getAppCV() {
        return sp.getString(PREF_APPCV_KEY, "");
    }


    public static void setEffectsCheckLicense(String key) {
        sp.edit().putString(PREF_EFFECTS_LICENSE, key).apply();
    }

    public static String getEffectsCheckLicense() {
        return sp.getString(PREF_EFFECTS_LICENSE, "");
    }



    /**
     * 设置userId
     */
    public static void setUserId(long userId) {
        sp.edit().putLong(PREF_UID, userId).apply();
    }

    /**
     * 获取userId
     */
    public static Long getUserId() {
        return sp.getLong(PREF_UID, 0);
    }

    /**
     * 设置creatorId
     */
    public static void setCreatorId(long creatorId) {
        sp.edit().putLong(PREF_CREATOR_ID, creatorId).apply();
    }

    /**
     * 获取creatorId
     */
    public static long getCreatorId() {
        return sp.getLong(PREF_CREATOR_ID, 0);
    }

    /**
     * 设置liveId
     */
    public static void setLiveId(String liveId) {
        // A null or empty id is ignored, keeping the previous live id; setRoomId has no such
        // check, and a null there removes the key.
        if(TextUtils.isEmpty(liveId)) {
            return;
        }
        sp.edit().putString(PREF_LIVE_ID, liveId).apply();
    }

    /**
     * 获取liveId
     */
    public static String getLiveId() {
        return sp.getString(PREF_LIVE_ID, "");
    }

    /**
     * 设置Room id
     *
     * @param roomId room ID
     */
    public static void setRoomId(String roomId) {
       sp.edit().putString(PREF_ROOM_ID, roomId).apply();
    }

    /**
     * 获取Room id
     */
    public static String getRoomId() {
        return sp.getString(PREF_ROOM_ID, "");
    }


    /**
     * 设置user session
     */
    public static void setUserSession(String userSession) {
        sp.edit().putString(PREF_USER_SESSION, userSession).apply();
    }

    /**
     * 获取user session
     */
    public static String getUserSession() {
        return sp.getString(PREF_USER_SESSION, "");
    }

    /**
     * 设置connection session
     */
    public static void setConnectionSession(int connectionSession) {
        sp.edit().putInt(PREF_CONN_SESSION, connectionSession).apply();
    }

    /**
     * 获取connection session
     */
    public static int getConnectionSession() {
        return sp.getInt(PREF_CONN_SESSION, 0);
    }

}
