/*
 * Static helpers for the tracking code: success and failure markers, number-to-string conversion,
 * a connectivity flag, cause text, and snapshots of active channels.
 */
package com.wellara.luban.comm.adapter.track;

import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.conn.channel.InKeConnChannel;
import com.wellara.luban.comm.conn.conn.channel.pool.InKeConnChannelPool;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.util.NetworkUtils;
import com.wellara.luban.comm.facade.InKeConnClient;

import java.util.ArrayList;
import java.util.List;

class TrackUtils {

  static final String SUCCESS = "0";
  static final String FAILURE = "1";

  static String str(long value) {
    return String.valueOf(value);
  }

  static String str(int value) {
    return String.valueOf(value);
  }

  /**
   * Returns "1" when NetworkUtils reports a connection and "0" otherwise.
   */
  static String getConnStat() {
    return NetworkUtils.hasConnection(true) ? "1" : "0";
  }

  static String getCause(Throwable cause) {
    // Joins the class name and message with a dash. A null message shows up as "-null", for
    // example "java.io.IOException-null".
    return cause == null ? "unknown" : cause.getClass().getName() + "-" + cause.getMessage();
  }

  static String getCause(UInt16 resCode) {
    // Gives lowercase hex with no padding, so a resCode of 31 gives "0x1f".
    return "0x" + Integer.toHexString(resCode.intValue());
  }

  /**
   * Returns an empty list when the client or connection is absent. Otherwise it returns a new list
   * of the channel map's values, so callers never iterate the map itself.
   */
  static List<InKeConnChannel> getActiveChannel(LuBanCommManager luBanCommManager) {
    InKeConnClient client = luBanCommManager.getConnClient();
    if (client == null) return new ArrayList<>();

    Connection conn = client.getConnection();
    if (conn == null) return new ArrayList<>();

    return new ArrayList<>(conn.getActiveChannels().values());
  }

  static List<InKeConnChannel> getActiveChannel(InKeConnChannelPool channelPool) {
    return new ArrayList<>(channelPool.getAllActive().values());
  }
}
