package app.login;

import com.wellara.conn.core.uint.UInt16;

/**
 * 登录结果事件
 */
public class LoginEvent {
    public final boolean success;
    public final UInt16 cause;
    public final long cost;

    public LoginEvent(boolean success, UInt16 cause, long cost) {
        this.success = success;
        this.cause = cause;
        this.cost = cost;
    }

    @Override
    public String toString() {
        return "LoginEvent{success=" + success + ", cause=" + cause + ", cost=" + cost + '}';
    }
}
