/*
 * Carries the round-trip time that HeartbeatHandler measures when a heartbeat reply arrives.
 */
package app.conn.heartbeat;

public class HeartbeatEvent {
    public final long rtt;

    public HeartbeatEvent(long rtt) {
        this.rtt = rtt;
    }

    @Override
    public String toString() {
        return "HeartbeatEvent{" +
                "rtt=" + rtt +
                '}';
    }
}
