/*
 * Holds the fields of one push-click tracking event, filled by
 * PushTrackers.sendNotifyPushClickLog; each field stays an empty string until it is set.
 */
package com.quavatro.ikpush.track.entity;

import java.io.Serializable;

public class TrackPushClick implements Serializable {

    public String task_id = "";
    public String msgtime = "";
    public String type = "";
    public String target = "";
    public String busi_type = "";
    public String is_notify = "";
    public String notify_channel = "";
    public String brand = "";
    public String model = "";
    public String incremental = "";

}
