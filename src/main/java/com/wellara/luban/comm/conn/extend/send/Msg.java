package com.wellara.luban.comm.conn.extend.send;

import com.wellara.luban.comm.api.ConnCallback;
import com.wellara.luban.comm.conn.core.uint.UInt16;

import org.json.JSONObject;

import java.util.UUID;

/**
 * 上行业务消息
 */
public class Msg {
    public final String id;
    public final UInt16 cmd;
    public final JSONObject data;
    public final ConnCallback callback;
    public final int maxRetryTimes;
    public final int timeoutInSec;
    public final int minRetryIntervalInSec;

    private Msg(Builder builder) {
        this.id = UUID.randomUUID().toString();
        this.cmd = builder.cmd;
        this.data = builder.data;
        this.callback = builder.callback;
        this.maxRetryTimes = builder.maxRetryTimes;
        this.timeoutInSec = builder.timeoutInSec;
        this.minRetryIntervalInSec = builder.minRetryIntervalInSec;
    }

    public static Builder newMsg(UInt16 cmd, JSONObject data) {
        return new Builder(cmd, data);
    }

    @Override
    public String toString() {
        return "Msg{id='" + id + "', cmd=" + cmd + ", data=" + data + ", timeoutInSec=" + timeoutInSec + '}';
    }

    public static class Builder {
        private final UInt16 cmd;
        private final JSONObject data;
        private ConnCallback callback = ConnCallback.empty;
        private int maxRetryTimes;
        private int timeoutInSec;
        private int minRetryIntervalInSec;

        private Builder(UInt16 cmd, JSONObject data) {
            this.cmd = cmd;
            this.data = data;
        }

        public Builder setCallback(ConnCallback callback) {
            this.callback = callback == null ? ConnCallback.empty : callback;
            return this;
        }

        public Builder setMaxRetryTimes(int maxRetryTimes) {
            this.maxRetryTimes = maxRetryTimes;
            return this;
        }

        public Builder setTimeoutInSec(int timeoutInSec) {
            this.timeoutInSec = timeoutInSec;
            return this;
        }

        public Builder setMinRetryIntervalInSec(int minRetryIntervalInSec) {
            this.minRetryIntervalInSec = minRetryIntervalInSec;
            return this;
        }

        public Msg build() {
            return new Msg(this);
        }
    }
}
