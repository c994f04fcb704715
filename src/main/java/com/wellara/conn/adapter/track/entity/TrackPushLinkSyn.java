/*
 * Serializable uid, taskid, stat code and cause strings, all starting null until set.
 */
package com.wellara.conn.adapter.track.entity;

import java.io.Serializable;

public class TrackPushLinkSyn implements Serializable{
    public String uid;
    public String taskid;
    //0=syn   4=推送失败
    public String stat;
    //stat=4 无失败原因
    public String cause;
}
