/*
 * Decides whether a received JSON message applies to a given room: it passes when its liveid
 * equals that room id or equals the whole-station value "0".
 */
package com.obronix.common.newconnection.api.entity;

import android.text.TextUtils;

import org.json.JSONObject;

public class MsgValidate {

    public static final String LIVE_ID_FULL_STATION_RADIO = "0";//全站消息

    public static String getLiveId(JSONObject jsonData){

        // A missing liveid falls back to "0", so such messages pass the check for every room.
        return  jsonData.optString("liveid", LIVE_ID_FULL_STATION_RADIO);

    }

    public static boolean isLiveIdValid(JSONObject jsonData,String liveId){

        if(jsonData == null){
            return false;
        }

        String liveIdCanValidate = getLiveId(jsonData);

        // For example, liveid "123" passes for room "123" and fails for room "456".
        return TextUtils.equals(liveIdCanValidate,liveId)||TextUtils.equals(liveIdCanValidate,LIVE_ID_FULL_STATION_RADIO);

    }
}
