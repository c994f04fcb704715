/*
 * Immutable description of a timed-out request: its kind as a code, the estimated duration in
 * milliseconds, the signalling type and the server address.
 */
package com.wellara.luban.comm.conn.core.util.time;

import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;

/**
 * TimeoutEvent
 * 请求超时事件包装
 */

public class TimeoutEvent {
  public static final int HANDSHAKE_TIMEOUT = 0; // 握手超时
  public static final int LOGIN_TIMEOUT = 1; // 登录超时
  public static final int SUBSCRIBE_TIMEOUT = 2; // 订阅超时
  public static final int UNSUBSCRIBE_TIMEOUT = 3; // 取消订阅超时
  public static final int LOGOUT_TIMEOUT = 4; // 登出超时
  public static final int HEARTBEAT_TIMEOUT = 4; // 心跳超时
  /**
   * Holds one of the *_TIMEOUT constants above.
   */
  public final int code; // 超时错误码
  public final long cost; // 超时预估时间 ms
  public final String type; // 超时信令
  public final ConnSocketAddress address;

  public TimeoutEvent(int code, long cost, String type, ConnSocketAddress address) {
    this.code = code;
    this.cost = cost;
    this.type = type;
    this.address = address;
  }

  /**
   * Renders every field on one line for log output.
   */
  @Override
  public String toString() {
    return "TimeoutEvent{" +
        "code=" + code +
        ", cost=" + cost +
        ", type='" + type + '\'' +
        ", address=" + address +
        '}';
  }
}
