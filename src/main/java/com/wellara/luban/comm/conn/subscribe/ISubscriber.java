/*
 * Base for subscribers keyed by a subscription id. subscribe binds to a Connection, unsubscribe
 * releases it, and both report through a Callback.
 */
package com.wellara.luban.comm.conn.subscribe;

import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.Connection;

public abstract class ISubscriber {
    protected final String mSubscribeId;
    public ISubscriber(String subscribeId) {
        mSubscribeId = subscribeId;
    }

    public abstract void subscribe(Connection conn, Callback callback);

    public abstract void unsubscribe(Callback callback);
}
