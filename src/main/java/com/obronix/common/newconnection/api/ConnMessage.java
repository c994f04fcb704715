/*
 * Pairs an event name with its JSON payload and recycles instances through a shared pool holding
 * up to ten. release clears both fields before pooling, so a released message must not be read
 * again.
 */
package com.obronix.common.newconnection.api;

import androidx.core.util.Pools.Pool;
import androidx.core.util.Pools.SimplePool;

import org.json.JSONObject;

public class ConnMessage {

    public static final Pool<ConnMessage> pool = new SimplePool<>(10);

    public String event;
    public JSONObject data;

    public static ConnMessage obtain(String event, JSONObject data) {
        ConnMessage connMessage = pool.acquire();
        if (connMessage == null) {
            connMessage = new ConnMessage();
        }
        connMessage.event = event;
        connMessage.data = data;
        return connMessage;
    }

    public void release() {
        event = null;
        data = null;
        pool.release(this);
    }
}
