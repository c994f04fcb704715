/*
 * Contract for reconnecting a connection as a whole or for one named channel, plus cancel.
 */
package com.wellara.luban.comm.conn.conn.action.reconnect;

import com.wellara.luban.comm.conn.conn.Connection;

public interface ReconnectStrategy {
    
    void reconnect(Connection connection);
    
    void reconnect(Connection connection, String channel);
    
    void cancel();
    
}
