/*
 * Bridges Netty inbound events to a TcpChannel: each received ByteBuf is copied into a byte array
 * for onReceivedBytes, and activation, user events and closure are forwarded as channel callbacks.
 * An exception caught by the pipeline is kept in a volatile field so the later channelInactive can
 * report the link as broken with code 1000 before reporting the close.
 */
package com.wellara.luban.comm.conn.tcp_channel.handler.adapter;

import com.wellara.luban.comm.conn.tcp_channel.TcpChannel;
import com.wellara.luban.comm.conn.tcp_channel.handler.InKeNettyHandler;
import com.quavatro.ingkee.logger.IKLog;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 *
 * 把收到的ByteBuf转换成byte[]交给TcpChannel，并转发通道状态事件
 */
public class NettyInBoundConvertor<T> extends SimpleChannelInboundHandler<ByteBuf> implements InKeNettyHandler {
    private static final String TAG = "NettyInBoundHandler";
    private final TcpChannel<T> mChannel;
    /**
     * Written in exceptionCaught and read in channelInactive, possibly on different threads;
     * nothing resets it, so once set it stays for this handler instance.
     */
    volatile Throwable mException = null;

    public NettyInBoundConvertor(TcpChannel<T> channel) {
        this.mChannel = channel;
    }


    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        mChannel.onChannelOpen();
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);

        // 只读取一次异常，保证下面的判断一致
        Throwable exception = mException;

        if (exception != null) {
            mChannel.onChannelBroken(1000, exception);
        }

        // With no stored exception the close goes out as reason 0 and text "inactive"; otherwise
        // as reason 1000 with the exception's toString.
        int reason = exception == null ? 0 : 1000;
        String content = exception == null ? "inactive" : exception.toString();
        mChannel.onChannelClose(reason, content);
    }

    @Override
    public void userEventTriggered(ChannelHandlerContext ctx, Object evt) throws Exception {
        super.userEventTriggered(ctx, evt);

        if (evt != null) {
            mChannel.dispatchUserEvent(evt);
        }

    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        IKLog.w(TAG, "netty exception: " + cause);
        mException = cause;
        super.exceptionCaught(ctx, cause);
    }


    @Override
    protected void channelRead0(ChannelHandlerContext channelHandlerContext, ByteBuf msg) {

        // The array is sized to readableBytes so exactly the unread part is copied out;
        // SimpleChannelInboundHandler releases msg after this method returns, so the buffer itself
        // must not be handed on.
        byte[] localResult = new byte[msg.readableBytes()];
        msg.readBytes(localResult);

        mChannel.onReceivedBytes(localResult);
    }
}
