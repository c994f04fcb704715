/*
 * Holds the fields of one push-arrival tracking event, filled by PushTrackers.sendPushLog; every
 * field starts as an empty string.
 */
package com.quavatro.ikpush.track.entity;

import java.io.Serializable;

public class TrackPushArrive implements Serializable {

    public String timestamp = "";
    public String task_id = "";
    public String msgtime = "";
    public String source = "";
    public String type = "";
    public String action = "";
    public String busi_type = "";
    public String notify_enabled = "";

}
