/*
 * Same shape as StartSubscribeEvent: it carries a subscription ID and type from
 * SubscribeBaseEvent, and its toString prints the type before the ID.
 */
package com.wellara.luban.comm.conn.subscribe.event;

public class StartUnSubscribeEvent extends SubscribeBaseEvent {
    public StartUnSubscribeEvent(String subscribeID, String type) {
        super(subscribeID, type);
    }

    @Override
    public String toString() {
        return "StartUnSubscribeEvent{" +
                "type='" + type + '\'' +
                ", subscribeID='" + subscribeID + '\'' +
                '}';
    }
}
