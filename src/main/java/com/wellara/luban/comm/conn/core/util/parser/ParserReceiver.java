/*
 * Callback for BusbufJsonParser: one onParse per extracted message object, or onError with a
 * readable reason.
 */
package com.wellara.luban.comm.conn.core.util.parser;

import org.json.JSONObject;

public interface ParserReceiver {
  void onParse(JSONObject msg);

  void onError(String errMsg);
}
