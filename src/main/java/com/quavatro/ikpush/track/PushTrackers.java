/*
 * Builds tracking events for push arrival, notification click and the notification permission
 * state, and hands each one to the Trackers singleton with an event name and the key "action".
 * Arrival and click events copy timestamp, taskid, type and busi_type from the push payload JSON,
 * so callers must pass a non-null payload.
 */
package com.quavatro.ikpush.track;

import android.content.Context;
import android.os.Build;

import com.quavatro.ikpush.track.entity.TrackPushArrive;
import com.quavatro.ikpush.track.entity.TrackPushClick;
import com.quavatro.ikpush.track.entity.TrackPushSwitchMoni;
import com.quavatro.ikpush.utils.PushUtils;
import com.quavatro.ingkee.tracker.Trackers;

import org.json.JSONObject;

/**
 * Desc: 推送统计打点类
 */
public class PushTrackers {

    public static void sendPushLog(Context context, String type, JSONObject jsonObject) {
        TrackPushArrive trackPushArrive = new TrackPushArrive();
        trackPushArrive.action = "1";
        // optString yields "" for absent keys, so missing payload fields are sent as empty
        // strings. msgtime is the payload's time, while timestamp is the local send time in
        // milliseconds.
        trackPushArrive.msgtime = jsonObject.optString("timestamp");
        trackPushArrive.source = type;
        trackPushArrive.task_id = jsonObject.optString("taskid");
        trackPushArrive.timestamp = String.valueOf(System.currentTimeMillis());
        trackPushArrive.type = jsonObject.optString("type");
        trackPushArrive.notify_enabled = (PushUtils.isNotificationsEnabled(context) ? "1" : "0");
        trackPushArrive.busi_type = jsonObject.optString("busi_type");

        Trackers.getInstance().sendTrackData(trackPushArrive, "push_arrive", "action", false);
    }

    public static void sendNotifyPushClickLog(JSONObject jsonObject, String channel) {
        String linkUrl = jsonObject.optString("link");
        linkUrl = linkUrl.replace("/", "%2F");
        linkUrl = linkUrl.replace(":", "%3A");

        TrackPushClick trackPushClick = new TrackPushClick();
        trackPushClick.msgtime = jsonObject.optString("timestamp");
        trackPushClick.target = linkUrl;
        trackPushClick.task_id = jsonObject.optString("taskid");
        trackPushClick.type = jsonObject.optString("type");
        trackPushClick.busi_type = jsonObject.optString("busi_type");
        // Always recorded as a notification click, with the device brand, model and build
        // incremental attached.
        trackPushClick.is_notify = "1";
        trackPushClick.notify_channel = channel;
        trackPushClick.brand = Build.BRAND;
        trackPushClick.model = Build.MODEL;
        trackPushClick.incremental = Build.VERSION.INCREMENTAL;

        Trackers.getInstance().sendTrackData(trackPushClick, "push_click", "action", false);
    }

    public static void sendPushSwitchStatus(Context context) {
        TrackPushSwitchMoni trackPushSwitchMoni = new TrackPushSwitchMoni();
        // Reads the permission state at call time, so each call reports the current on or off.
        trackPushSwitchMoni.status = PushUtils.isNotificationsEnabled(context) ? "on" : "off";
        Trackers.getInstance().sendTrackData(trackPushSwitchMoni, "push_switch_moni", "action", false);
    }
}
