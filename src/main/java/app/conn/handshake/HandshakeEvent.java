package app.conn.handshake;

import com.wellara.conn.core.uint.UInt16;

/**
 * 握手结果事件
 */
public class HandshakeEvent {
    public final boolean success;
    public final UInt16 cause;
    public final long cost;

    public HandshakeEvent(boolean success, UInt16 cause, long cost) {
        this.success = success;
        this.cause = cause;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "HandshakeEvent{success=" + success + ", cause=" + cause + ", cost=" + cost + '}';
    }
}
