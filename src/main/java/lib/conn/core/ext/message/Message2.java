package lib.conn.core.ext.message;

import com.wellara.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.extend.send.MsgCallback;

import org.json.JSONObject;

/**
 * 上行业务消息
 */
public class Message2 {
    public final UInt16 cmd;
    public final JSONObject data;
    public final boolean needResponse;
    public final int retryCount;
    public final int timeout;
    public final int priority;
    public final MsgCallback callback;

    private Message2(Builder builder) {
        this.cmd = builder.cmd;
        this.data = builder.data;
        this.needResponse = builder.needResponse;
        this.retryCount = builder.retryCount;
        this.timeout = builder.timeout;
        this.priority = builder.priority;
        this.callback = builder.callback == null ? MsgCallback.empty : builder.callback;
    }

    public static Builder newBuilder(UInt16 cmd, JSONObject data) {
        return new Builder(cmd, data);
    }

    public static class Builder {
        private final UInt16 cmd;
        private final JSONObject data;
        private boolean needResponse;
        private int retryCount;
        private int timeout = 5;
        private int priority;
        private MsgCallback callback;

        private Builder(UInt16 cmd, JSONObject data) {
            this.cmd = cmd;
            this.data = data;
        }

        public Builder needResponse(boolean needResponse) {
            this.needResponse = needResponse;
            return this;
        }

        public Builder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder timeout(int timeoutInSec) {
            this.timeout = timeoutInSec;
            return this;
        }

        public Builder priority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder callback(MsgCallback callback) {
            this.callback = callback;
            return this;
        }

        public Message2 build() {
            return new Message2(this);
        }
    }
}
