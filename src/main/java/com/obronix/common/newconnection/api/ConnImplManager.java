/*
 * Holds one process-wide ConnectionInterface behind a replaceable Singleton holder. getInstance
 * returns whatever the current holder yields, so setSingleton changes the manager that later
 * callers get. The connection interface starts as null and stays null until setConnectionInterface
 * is called.
 */
package com.obronix.common.newconnection.api;

import com.obronix.common.baselibcomponent.util.Singleton;

public class ConnImplManager {

    public static Singleton<ConnImplManager> singleton = new Singleton<ConnImplManager>() {
        @Override
        public ConnImplManager create() {
            return new ConnImplManager();
        }
    };

    public static ConnImplManager getInstance() {
        return singleton.get();
    }

    public static Singleton<ConnImplManager> getSingleton() {
        return singleton;
    }

    public static void setSingleton(Singleton<ConnImplManager> singleton) {
        ConnImplManager.singleton = singleton;
    }
    public ConnectionInterface connectionInterface = null;


    public ConnectionInterface getConnectionInterface() {
        return connectionInterface;
    }

    public void setConnectionInterface(ConnectionInterface connectionInterface) {
        this.connectionInterface = connectionInterface;
    }
}
