/*
 * Filters incoming channel messages by type and forwards the body of each match, as text, to a
 * single listener. The constructor takes the connection interface from the ConnImplManager
 * singleton, and setConnectionInterface can replace it. Subclasses supply the type through
 * getType. Messages can only arrive once setListener registers this instance with the current
 * interface, so any replacement interface has to be set before setListener.
 */
package com.obronix.common.newconnection.api.datasource;

import com.obronix.common.newconnection.api.ConnImplManager;
import com.obronix.common.newconnection.api.ConnectionInterface;
import com.obronix.common.newconnection.api.entity.MsgItemResEntity;
import com.obronix.common.newconnection.api.listener.ConnMsgListener;

public abstract class ConnectionDataSource implements ConnMsgListener {

    public ConnectionInterface connectionInterface;

    public ConnectionDataSource() {
        if (connectionInterface == null) {
            connectionInterface = ConnImplManager.getInstance().getConnectionInterface();
        }
    }

    public ConnectionDataSourceListener listener;

    public abstract String getType();

    @Override
    public void onHandleMessage(String s, MsgItemResEntity msgItemResEntity) {
        if (matchEventType(msgItemResEntity)) {
            // The body is a Gson JsonElement, so toString renders it as JSON text.
            listener.onNewConnectionMsg(msgItemResEntity.body.toString());
        }
    }

    public boolean matchEventType(MsgItemResEntity msgItemResEntity) {
        return (getType().equals(msgItemResEntity.type));
    }

    public void setConnectionInterface(ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;
    }

    public void setListener(ConnectionDataSourceListener listener) {
        this.listener = listener;
        // With no interface, the listener is stored but nothing is registered, so no messages
        // arrive.
        if (connectionInterface != null) {
            connectionInterface.registerConnection(this);
        }
    }

    public interface ConnectionDataSourceListener {
        void onNewConnectionMsg(String body);
    }
}
