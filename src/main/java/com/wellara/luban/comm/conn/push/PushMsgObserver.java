/*
 * Adapts java.util.Observer to a typed callback: update casts the notification argument to
 * JSONObject and passes it to onNewMsg.
 */
package com.wellara.luban.comm.conn.push;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public interface PushMsgObserver extends Observer {

    @Override
    default void update(Observable o, Object arg) {
        onNewMsg((JSONObject) arg);
    }

    /**
     * 收到新的推送消息
     *
     * @param msg 新的推送消息json
     */
    void onNewMsg(JSONObject msg);
}
