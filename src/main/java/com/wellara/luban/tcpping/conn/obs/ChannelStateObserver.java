/*
 * Netty inbound handler that reports channel events to three dispatchers. Activity changes, user
 * events and reads go to the connection-state dispatcher, exceptions go to both it and the error
 * dispatcher, and reads also go to the read dispatcher. The lifecycle, user-event and exception
 * overrides pass the event on through super before notifying. Reads notify first and are then
 * forwarded explicitly.
 */
package com.wellara.luban.tcpping.conn.obs;

import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * 观察channel的状态，错误等，调度
 */
public class ChannelStateObserver extends SimpleChannelInboundHandler<InkeProtocol> {

    private final ConnStateDispatcher mConnStatusDispatcher;
    private final ChannelReadDispatcher mChannelReadDispatcher;
    private final ChannelErrorDispatcher mChannelErrorDispatcher;

    public ChannelStateObserver(ConnStateDispatcher mConnStatusDispatcher,
                                ChannelReadDispatcher mChannelReadDispatcher,
                                ChannelErrorDispatcher mChannelErrorDispatcher) {
        this.mConnStatusDispatcher = mConnStatusDispatcher;
        this.mChannelReadDispatcher = mChannelReadDispatcher;
        this.mChannelErrorDispatcher = mChannelErrorDispatcher;
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);

        mConnStatusDispatcher.onChannelActive();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);

        mConnStatusDispatcher.onChannelInActive();
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        // User events such as EncryptBody.EncryptFailEvent, when fired through this handler, reach
        // observers here untyped.
        super.userEventTriggered(ctx, evt);

        mConnStatusDispatcher.onUserEvent(evt);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        super.exceptionCaught(ctx, cause);

        mConnStatusDispatcher.onExceptionCaught(cause);
        mChannelErrorDispatcher.onExceptionCaught(cause);

    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
        mConnStatusDispatcher.onChannelRead(msg);

        mChannelReadDispatcher.onChannelRead(msg);

        // SimpleChannelInboundHandler consumes the messages it matches, so without this call the
        // handlers after this one would never see InkeProtocol reads.
        ctx.fireChannelRead(msg);
    }
}
