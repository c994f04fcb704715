/*
 * Extends the send callback with a reply stage: after a packet is sent, the caller gets either the
 * response packet or a response timeout. Each static helper calls the matching method only when
 * the callback is non-null, so callers can pass null to ignore results.
 */
package com.wellara.luban.comm.conn.channel.msg.callback;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;

public interface InKeChannelResponseCallback extends InKeChannelSendCallback {

    void onResponse(InKeConnPacket response);

    void onResponseTimeout();

    static void callResponseTimeout(InKeChannelResponseCallback callback) {
        if (callback != null) {
            callback.onResponseTimeout();
        }
    }

    static void callResponse(InKeChannelResponseCallback callback, InKeConnPacket response) {
        if (callback != null) {
            callback.onResponse(response);
        }
    }

    static void callSendSuccess(InKeChannelResponseCallback callback) {
        if (callback != null) {
            callback.onSendSuccess();
        }
    }

    static void callFailed(InKeChannelResponseCallback callback, int code, String content) {
        if (callback != null) {
            callback.onFailed(code, content);
        }
    }
}
