/*
 * Hands a message listener to a connection implementation for registration.
 */
package com.obronix.common.newconnection.api;

import com.obronix.common.newconnection.api.listener.ConnMsgListener;

public interface ConnectionInterface {

    void registerConnection(ConnMsgListener msgListener);
}
