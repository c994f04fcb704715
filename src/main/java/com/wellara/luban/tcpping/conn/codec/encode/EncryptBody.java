/*
 * Encrypts the body of outgoing InkeProtocol messages with a supplied function, leaving handshake,
 * subscribe and sync commands in plain form. When encryption throws, the write is cancelled. The
 * promise fails with the underlying cause, and an EncryptFailEvent carrying that cause and the
 * message is fired to the inbound handlers after this one, so the message is never passed further.
 * Messages of other types go through untouched.
 */
package com.wellara.luban.tcpping.conn.codec.encode;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.tcp_channel.handler.InKeNettyHandler;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.tcpping.conn.utils.ConnLog;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.Arrays;
import java.util.List;

import xin.banana.base.Function;

public class EncryptBody extends ChannelOutboundHandlerAdapter implements InKeNettyHandler {
    private static final String TAG = "TcpPingMsgEncrypt";

    /**
     * Commands matched with List.contains, that is by UInt16 equals, whose bodies are sent
     * unencrypted.
     */
    private static final List<UInt16> unEncryptCmds = Arrays.asList(
            Cmd.HAND_SHAKE_USER_CONNECTION,
            Cmd.SUBSCRIBE,
            Cmd.SYNC
    );

    private final Function<byte[], byte[]> encrypt;

    public EncryptBody(Function<byte[], byte[]> encrypt) {
        this.encrypt = encrypt;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {

        if (msg instanceof InkeProtocol) {
            InkeProtocol protocol = (InkeProtocol) msg;
            try {
                encrypt(protocol);
            } catch (IllegalStateException e) {
                // Unwraps the IllegalStateException thrown by encrypt so that listeners see the
                // original error; one without a cause is reported as itself.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                ctx.fireUserEventTriggered(new EncryptFailEvent(cause, protocol));
                promise.tryFailure(cause);
                return;
            }
        }

        super.write(ctx, msg, promise);
    }

    private void encrypt(InkeProtocol msg) {
        if (unEncryptCmds.contains(msg.cmd)) {
            return;
        }

        // Text is turned into bytes here as well so that text-only messages get encrypted too.
        // Encoder then keeps this non-empty body instead of rebuilding it from text.
        if (ConnUtils.isArrayEmpty(msg.body)) {
            if (!TextUtils.isEmpty(msg.text)) {
                msg.body = ConnUtils.str2Bytes(msg.text);
            }
        }

        if (ConnUtils.isArrayEmpty(msg.body)) {
            return;
        }

        try {
            msg.body = encrypt.apply(msg.body);
        } catch (Exception e) {
            ConnLog.e(TAG, "encrypt", e);
            throw new IllegalStateException("encrypt", e);
        }
    }

    public static class EncryptFailEvent {
        public final Throwable cause;
        public final InkeProtocol msg;

        EncryptFailEvent(Throwable cause, InkeProtocol msg) {
            this.cause = cause;
            this.msg = msg;
        }
    }
}
