/*
 * Receives each incoming message as a raw string.
 */
package com.wellara.luban.comm.api;

public interface IMsgReceiver {
    void messageReceived(String msg);
}
