/*
 * Serializable uid and taskid strings, both null until assigned.
 */
package com.wellara.conn.adapter.track.entity;

import java.io.Serializable;

public class TrackPushLinkAck implements Serializable{
    public String uid;
    public String taskid;
}
