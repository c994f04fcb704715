/*
 * An event carrying a subscription ID and type, adding to SubscribeBaseEvent only a toString that
 * prints both fields.
 */
package com.wellara.luban.comm.conn.subscribe.event;

public class StartSubscribeEvent extends SubscribeBaseEvent {
    public StartSubscribeEvent(String subscribeID, String type) {
        super(subscribeID, type);
    }

    @Override
    public String toString() {
        return "StartSubscribeEvent{" +
                "subscribeID='" + subscribeID + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
