/*
 * Serializable record holding the single status string sent as push_switch_moni.
 */
package com.wellara.luban.comm.push.track.entity;

import java.io.Serializable;

//全局开关打点
public class TrackPushSwitchMoni implements Serializable {
    public String status = "";//on off
}
