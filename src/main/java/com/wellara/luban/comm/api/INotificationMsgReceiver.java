/*
 * Callbacks for a push message arriving and being clicked, as strings.
 */
package com.wellara.luban.comm.api;

public interface INotificationMsgReceiver {
    void pushMessageReceived(String msg);

    void pushMessageClicked(String msg);
}
