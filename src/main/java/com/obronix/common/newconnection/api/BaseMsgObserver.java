/*
 * Adapts Observer callbacks: a ConnMessage argument is split into its event name and JSON payload
 * for the subclass's onMessage, and any other argument is ignored.
 */
package com.obronix.common.newconnection.api;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public abstract class BaseMsgObserver implements Observer {
    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof ConnMessage) {
            ConnMessage connMessage = (ConnMessage) arg;
            onMessage(connMessage.event, connMessage.data);
        }
    }
    public abstract void onMessage(String event, JSONObject jsonObject);
}
