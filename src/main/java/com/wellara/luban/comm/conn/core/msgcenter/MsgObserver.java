/*
 * Callback that receives one decoded JSON message.
 */
package com.wellara.luban.comm.conn.core.msgcenter;

import org.json.JSONObject;

public interface MsgObserver {

  void onNewMsg(JSONObject object);

}
