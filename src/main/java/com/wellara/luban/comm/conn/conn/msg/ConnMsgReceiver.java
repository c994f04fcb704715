/*
 * Callback for packets handed out by the message dispatcher's worker thread.
 */
package com.wellara.luban.comm.conn.conn.msg;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;

public interface ConnMsgReceiver {

    void onReceiveMsg(InKeConnPacket packet);

}
