package net.lanmetro;

/**
 * 请求超时事件：id 0 握手，1 登录，2 订阅
 */
public class TimeoutEvent {
    public final int id;
    public final long delayMs;

    public TimeoutEvent(int id, long delayMs) {
        this.id = id;
        this.delayMs = delayMs;
    }

    @Override
    public String toString() {
        return "TimeoutEvent{id=" + id + ", delayMs=" + delayMs + '}';
    }
}
