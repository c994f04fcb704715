/*
 * Serializable record for a push click event, filled by PushTrackers.sendNotifyPushClickLog;
 * String fields start as "" and int flags at 0, so unset fields are empty rather than null.
 */
package com.wellara.luban.comm.push.track.entity;

import java.io.Serializable;

public class TrackPushClick implements Serializable {

    public String task_id = "";
    public String timestamp = "";
    public String msg_timestamp = "";
    public String agg_type = "";
    public String push_type = "";
    public int is_notify = 0; //是否通知栏上展示: 1是 0否

    public int notify_enabled = 0; //是否开启通知栏权限 1是 0否

    public String brand = "";
    public String model = "";
    public String build_incremental = "";
}
