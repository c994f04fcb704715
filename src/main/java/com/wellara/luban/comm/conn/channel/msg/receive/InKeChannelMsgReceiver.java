/*
 * Called by the message dispatcher once for each delivered message.
 */
package com.wellara.luban.comm.conn.channel.msg.receive;

public interface InKeChannelMsgReceiver<T> {

    void onReceive(T msg);
}
