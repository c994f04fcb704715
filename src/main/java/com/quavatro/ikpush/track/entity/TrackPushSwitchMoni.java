/*
 * Carries the notification permission state, which sendPushSwitchStatus sets to on or off.
 */
package com.quavatro.ikpush.track.entity;

import java.io.Serializable;

public class TrackPushSwitchMoni implements Serializable {

    /**
     * 推送权限开关状态
     */
    public String status = ""; // "on"  "off"
}
