package link.client.core.push;

import com.wellara.luban.comm.conn.push.OnPushAckStatusChangedListener;

/**
 * push ack 状态的监听持有者
 */
public class PushAckMonitor {
    private static final PushAckMonitor INSTANCE = new PushAckMonitor();
    private volatile PushAckStatusListener listener;

    public static PushAckMonitor getInstance() {
        return INSTANCE;
    }

    public void setOnPushAckStatusChangedListener(PushAckStatusListener listener) {
        this.listener = listener;
    }

    public PushAckStatusListener getListener() {
        return listener;
    }

    public interface PushAckStatusListener extends OnPushAckStatusChangedListener {
    }
}
