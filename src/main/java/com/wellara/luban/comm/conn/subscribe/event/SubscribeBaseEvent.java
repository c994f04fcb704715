/*
 * Holds the subscription ID and type shared by the subscribe events; both fields are public and
 * mutable.
 */
package com.wellara.luban.comm.conn.subscribe.event;

public class SubscribeBaseEvent {

    public String subscribeID;
    public String type;

    public SubscribeBaseEvent(String subscribeID, String type) {
        this.subscribeID = subscribeID;
        this.type = type;
    }
}
