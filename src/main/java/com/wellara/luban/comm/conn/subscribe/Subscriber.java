/*
 * Runs a connection-based subscription and an HTTP subscription for the same id, using HTTP as a
 * fallback. subscribe releases any earlier pair, remembers the connection, registers a state
 * observer and starts both. The observer stops HTTP once a matching subscribe or resubscribe
 * success event arrives. It restarts HTTP when the connection goes inactive, and stops it on
 * logout or shutdown. unsubscribe releases both and unregisters the observer; with no connection
 * it fails the callback with code 2002.
 */
package com.wellara.luban.comm.conn.subscribe;

import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.subscribe.conn.ConnSubscriber;
import com.wellara.luban.comm.conn.subscribe.event.SubscribeResultEvent;
import com.wellara.luban.comm.conn.subscribe.httpback.HttpSubscriber;

public class Subscriber extends ISubscriber {
    /**
     * The identity hash tells log lines of separate instances apart.
     */
    private final String TAG = "Subscriber-" + System.identityHashCode(this);
    private final ConnSubscriber mConnSubscriber;
    private final HttpSubscriber mHttpSubscriber;
    /**
     * A single observer per instance, so the same object is registered and later unregistered.
     */
    private final ConnStateObserver mConnStatusObs;
    /**
     * Null means not subscribed; the observer callbacks read it to decide whether to restart HTTP.
     */
    private volatile Connection mConnection;

    public Subscriber(String subscribeID) {
        super(subscribeID);
        mConnSubscriber = new ConnSubscriber(subscribeID);
        mHttpSubscriber = new HttpSubscriber(subscribeID);
        mConnStatusObs = genConnStatusObs();
    }

    @Override
    public void subscribe(Connection conn, Callback callback) {
        // Subscribing again first releases both earlier subscriptions, with no callbacks.
        if (mConnection != null) {
            mConnSubscriber.unsubscribe(null);
            mHttpSubscriber.unsubscribe(null);
        }
        ConnLog.i(TAG, "subscribe: " + mSubscribeId);
        mConnection = conn;
        conn.registerConnStateObserver(mConnStatusObs);
        mConnSubscriber.subscribe(conn, callback);
        // The caller's callback reports only the connection subscription; HTTP starts alongside it
        // with none.
        mHttpSubscriber.subscribe(conn, null);
    }

    @Override
    public void unsubscribe(Callback callback) {
        final Connection conn = mConnection;
        // Cleared first, so an inactive event arriving during teardown does not restart HTTP.
        mConnection = null;
        if (conn != null) {
            ConnLog.i(TAG, "unsubscribe: " + mSubscribeId);
            conn.unregisterConnStateObserver(mConnStatusObs);
            mConnSubscriber.unsubscribe(callback);
            mHttpSubscriber.unsubscribe(null);
        } else {
            Callback.callFailed(callback, 2002,
                    new InkeConnException("no connection"), null);
        }
    }

    private ConnStateObserver genConnStatusObs() {
        return new ConnStateObserver() {

            @Override
            public void onUserEvent(Object event) {
                if (event instanceof SubscribeResultEvent) {
                    SubscribeResultEvent resultEvt = (SubscribeResultEvent) event;
                    boolean subscribeSuccess = resultEvt.success;
                    String subscribeID = resultEvt.subscribeID;
                    UInt16 action = resultEvt.action;
                    // Events for other ids or for unsubscribe actions are ignored.
                    boolean _thisSubscribeID = mSubscribeId.equals(subscribeID);
                    boolean subscribeOrResubscribe = SubscribeRequest.ACTION_SUBSCRIBE.equals(action)
                            || SubscribeRequest.ACTION_RESUBSCRIBE.equals(action);
                    if (subscribeSuccess && _thisSubscribeID && subscribeOrResubscribe) {
                        // Once the connection subscription is confirmed, the HTTP fallback is no
                        // longer needed.
                        mHttpSubscriber.unsubscribe(null);
                    }
                }
            }

            @Override
            public void onConnectionInactive() {
                // 长连接断开, 改用 http 订阅兜底
                Connection conn = mConnection;
                // HTTP restarts only while this subscriber is still subscribed.
                if (conn != null) {
                    mHttpSubscriber.subscribe(conn, null);
                }
            }

            @Override
            public void onLogoutSuccess() {
                mHttpSubscriber.unsubscribe(null);
            }

            @Override
            public void onShutdown() {
                mHttpSubscriber.unsubscribe(null);
            }
        };
    }
}
