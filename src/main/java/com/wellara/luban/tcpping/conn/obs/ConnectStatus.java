/*
 * Integer constants for connection stages, numbered in ascending order from INIT (0) through
 * connect, handshake, login and logout to SHOT_DOWN (8).
 */
package com.wellara.luban.tcpping.conn.obs;

public class ConnectStatus {

    public static final int INIT = 0;
    public static final int START_CONNECT = 1;
    public static final int CONNECT_SUCCESS = 2;
    public static final int START_HANDSHAKE = 3;
    public static final int HANDSHAKE_SUCCESS = 4;
    public static final int START_LOGIN = 5;
    public static final int LOGIN_SUCCESS = 6;
    public static final int START_LOGIN_OUT = 7;
    public static final int SHOT_DOWN = 8;

}
