/*
 * Serializable uid and taskid pair; neither field has a default.
 */
package com.wellara.conn.adapter.track.entity;

import java.io.Serializable;

/**
 * push通道(新)展示
 * */
public class TrackPushLinkArrive implements Serializable {
    public String uid;
    public String taskid;
}
