/*
 * Builds push tracking records and hands each one to Trackers.getInstance().sendTrackData with a
 * fixed event name and the type "action". Arrival and click records are filled the same way from
 * the push JSON payload, the channel id and Build fields. They differ only in the record class,
 * the is_notify value and the event name.
 */
package com.wellara.luban.comm.push.track;

import android.content.Context;
import android.os.Build;

import com.wellara.luban.comm.push.track.entity.TrackPushArrive;
import com.wellara.luban.comm.push.track.entity.TrackPushClick;
import com.wellara.luban.comm.push.track.entity.TrackPushSwitchMoni;
import com.wellara.luban.comm.push.utils.PushUtils;
import com.quavatro.ingkee.tracker.Trackers;

import org.json.JSONObject;

public class PushTrackers {

    public static void sendPushSwitchStatus(Context context) {
        TrackPushSwitchMoni trackmodel = new TrackPushSwitchMoni();
        // Status is the string "on" or "off", read from PushUtils.isNotificationsEnabled at call
        // time.
        trackmodel.status = PushUtils.isNotificationsEnabled(context) ? "on" : "off";
        Trackers.getInstance().sendTrackData(trackmodel, "push_switch_moni", "action", false);
    }


    public static void sendPushLog(Context context, String channel_id, JSONObject jsonObject) {
        TrackPushArrive model = new TrackPushArrive();
        // optString returns "" for a missing key, so an absent taskid, timestamp or agg_type gives
        // an empty string, not null; jsonObject itself must be non-null.
        model.task_id = jsonObject.optString("taskid");
        // timestamp is the local send time in milliseconds, while msg_timestamp keeps the
        // payload's own timestamp string.
        model.timestamp = String.valueOf(System.currentTimeMillis());
        model.msg_timestamp = jsonObject.optString("timestamp");
        model.agg_type = jsonObject.optString("agg_type");
        model.push_type = channel_id;
        model.is_notify = 0;
        model.notify_enabled = PushUtils.isNotificationsEnabled(context) ? 1 : 0;
        model.brand = Build.BRAND;
        model.model = Build.MODEL;
        model.build_incremental = Build.VERSION.INCREMENTAL;

        Trackers.getInstance().sendTrackData(model, "lb_push_arrive", "action", false);
    }


    public static void sendNotifyPushClickLog(Context context, JSONObject jsonObject, String channel_id) {
        TrackPushClick model = new TrackPushClick();
        model.task_id = jsonObject.optString("taskid");
        model.timestamp = String.valueOf(System.currentTimeMillis());
        model.msg_timestamp = jsonObject.optString("timestamp");
        model.agg_type = jsonObject.optString("agg_type");
        model.push_type = channel_id;
        // Set to 1 here against 0 in sendPushLog, marking the record as a click rather than an
        // arrival.
        model.is_notify = 1;
        model.notify_enabled = PushUtils.isNotificationsEnabled(context) ? 1 : 0;
        model.brand = Build.BRAND;
        model.model = Build.MODEL;
        model.build_incremental = Build.VERSION.INCREMENTAL;

        Trackers.getInstance().sendTrackData(model, "lb_push_click", "action", false);
    }
}
