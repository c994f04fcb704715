/*
 * Immutable value holding the heartbeat round-trip time that HeartBeat measured and the type of
 * the channel that answered.
 */
package com.wellara.luban.comm.conn.conn.channel.action.heartbeat.event;

public class HeartbeatEvent {

    public final long   rtt;
    public final String type;

    public HeartbeatEvent(long rtt, String type) {
        this.rtt = rtt;
        this.type = type;
    }

    @Override
    public String toString() {
        return "HeartbeatEvent{" +
                "type=" + type +
                ", rtt=" + rtt +
                '}';
    }
}
