/*
 * Immutable record of which connection step timed out, given as one of the codes below, and how
 * long it took.
 */
package com.wellara.luban.tcpping.conn.utils.time;

public class TimeoutEvent {

    /**
     * Values stored in code run from 0 to 4, one for each step.
     */
    public static final int HANDSHAKE_TIMEOUT = 0;
    public static final int LOGIN_TIMEOUT = 1;
    public static final int SUBSCRIBE_TIMEOUT = 2;
    public static final int UNSUBSCRIBE_TIMEOUT = 3;
    public static final int LOGOUT_TIMEOUT = 4;

    public final int code;
    public final long cost; // 耗时

    public TimeoutEvent(int code, long cost) {
        this.code = code;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "TimeoutEvent{" +
                "code=" + code +
                ", cost=" + cost +
                '}';
    }
}
