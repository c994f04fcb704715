/*
 * Reports whether a channel send succeeded or failed, and holds the codes passed to onFailed.
 */
package com.wellara.luban.comm.conn.channel.msg.callback;

public interface InKeChannelSendCallback {

    void onSendSuccess();

    void onFailed(int code, String msg);

    /**
     * Local failures use negative codes, while CODE_NO_CONNECT has the same value, 2002, as
     * Callback.CODE_NO_CONNECT.
     */
    int SEND_FAILED = -1;
    int INTERNAL_FAILED = -2;
    int INTERCEPTED = -3;
    int CODE_NO_CONNECT = 2002;

    static void callSuccess(InKeChannelSendCallback callback) {
        if (callback != null) {
            callback.onSendSuccess();
        }
    }

    static void callFailed(InKeChannelSendCallback callback, int code, String content) {
        if (callback != null) {
            callback.onFailed(code, content);
        }
    }
}
