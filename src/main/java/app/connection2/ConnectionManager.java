/*
 * Keeps one shared connection behind synchronized methods: start builds it on first use, makes
 * each registered Subscriber subscribe, then connects; stop closes it, clears the subscribers and
 * nulls it so a later start rebuilds it.
 */
package app.connection2;

import com.wellara.facade.InKeConnFacade;

import f.n.a.subscribe.Subscriber;
import net.welnezo.UInt64;

import java.util.Map;

public class ConnectionManager {

    public volatile Connection connection;

    public synchronized void start(UInt64 uid) {
        if (connection == null) {
            connection = app.connection.ConnectionManager.createConnection(uid);

            Map<String, Subscriber> subMap = InKeConnFacade.getInstance()
                    .getSubscribers();
            if (subMap != null && subMap.size() > 0) {
                for (Subscriber subscriber : subMap.values()) {
                    subscriber.subscribe();
                }
            }
        }

        // Runs even when the connection already existed, so repeated starts reconnect the same
        // connection.
        connection.connect("process start");
    }

    public synchronized void stop() {
        if (connection != null) {
            connection.close();
        }


        InKeConnFacade.getInstance().getSubscribers().clear();
        connection = null;
    }

    public synchronized Connection getConnection() {
        return connection;
    }
}
