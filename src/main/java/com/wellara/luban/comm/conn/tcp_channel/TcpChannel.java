/*
 * Connects to one address over Netty TCP and bridges that connection to the generic InKe channel.
 * Each open call installs a fresh handler pipeline on the shared Bootstrap, connects, and on
 * success stores the new Netty channel in a volatile field that every other method reads as a
 * snapshot. Outgoing messages pass through the inherited InKe pipeline to become bytes and are
 * then written by Netty. Incoming bytes come back through onReceivedBytes, are converted by the
 * same pipeline and dispatched. The onChannelOpen, onChannelClose and onChannelBroken methods turn
 * connection status into events.
 */
package com.wellara.luban.comm.conn.tcp_channel;

import android.util.Log;

import com.wellara.luban.comm.conn.channel.InKeChannel;
import com.wellara.luban.comm.conn.channel.InKeChannelInterface;
import com.wellara.luban.comm.conn.channel.msg.callback.InKeChannelSendCallback;
import com.wellara.luban.comm.conn.channel.pipeline.InKeChannelPipeline;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelBrokenEvent;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelCloseEvent;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelOpenEvent;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.packet.InKePacketProbe;
import com.wellara.luban.comm.conn.core.util.ConnUtils;
import com.wellara.luban.comm.conn.tcp_channel.handler.adapter.NettyInBoundConvertor;
import com.wellara.luban.comm.conn.tcp_channel.handler.packet.NettyPacketDecoder;
import com.wellara.luban.comm.conn.tcp_channel.utils.NettyUtils;
import com.quavatro.ingkee.logger.IKLog;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.timeout.ReadTimeoutHandler;
import io.netty.handler.timeout.WriteTimeoutHandler;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class TcpChannel<T> extends InKeChannel<T> {
    
    private static final String TAG = "TcpChannel";
    
    /**
     * Shared by every instance, so each channel gets a distinct number; the first is 1 because
     * incrementAndGet starts from 0.
     */
    private static final AtomicLong sGlobalId = new AtomicLong(0);
    
    public static final String TYPE = "tcp";
    
    /**
     * Volatile because the connect listener writes it on the Netty event loop while send, close
     * and isActive read it from caller threads.
     */
    private volatile Channel mNettyTcpChannel;
    
    /**
     * Milliseconds; read only when initChannel runs, so a change applies to the next connection,
     * not the current one.
     */
    private long mWriteTimeout = 15 * 1000;
    
    private long mReadTimeout = 30 * 1000;
    
    private final Bootstrap mNettyBootstrap;
    
    private final ConnSocketAddress mAddress;
    
    /**
     * Set inside the synchronized open but cleared by the connect listener without the lock, hence
     * volatile.
     */
    private volatile boolean isConnecting = false;
    
    /**
     * Reset at every open; both the connect callback cost and the open event cost are measured
     * from it.
     */
    private volatile long mConnectTime = ConnUtils.nowInMills();
    
    private final long mId = sGlobalId.incrementAndGet();
    
    public TcpChannel(Bootstrap mNettyBootstrap, ConnSocketAddress address) {
        this.mNettyBootstrap = mNettyBootstrap;
        this.mAddress = address;
    }
    
    
    @Override
    public String getId() {
        // For example, the third channel created reports "tcp-3".
        return getType() + "-" + mId;
    }
    
    @Override
    public ConnSocketAddress getAddress() {
        return mAddress;
    }
    
    @Override
    public void setupWriteTimeout(long timeout) {
        Log.i(getId(), "setupWriteTimeout = " + timeout);
        mWriteTimeout = timeout;
    }
    
    @Override
    public void setupReadTimeout(long timeout) {
        Log.i(getId(), "setupReadTimeout = " + timeout);
        mReadTimeout = timeout;
    }
    
    /**
     * The initializer reads the timeouts and mPacketProbe when each new socket is initialized, not
     * when this method runs. Inbound bytes pass the frame decoder, then the read timeout, then the
     * handler that reports back to this channel.
     */
    private Bootstrap prepareNettyChannelHandler(Bootstrap bootstrap) {
        return bootstrap.handler(new ChannelInitializer<SocketChannel>() {
            
            @Override
            protected void initChannel(SocketChannel channel) {
                ChannelPipeline pipeline = channel.pipeline();
                pipeline.addLast("inke-write-timeout", new WriteTimeoutHandler(mWriteTimeout, TimeUnit.MILLISECONDS));
                
                // 长度校验， 是后面的handler的基础
                InKePacketProbe frameDecoder = mPacketProbe;
                pipeline.addLast("inke-frame-decoder", new NettyPacketDecoder(frameDecoder));
                
                
                pipeline.addLast("inke-read-timeout", new ReadTimeoutHandler(mReadTimeout, TimeUnit.MILLISECONDS));
                pipeline.addLast("inke-watch-conn-state", new NettyInBoundConvertor(TcpChannel.this));
            }
        });
    }
    
    @Override
    public synchronized InKeChannelInterface.Cancelable open(InKeChannelInterface.ConnectCallback connectCallback) {
        // A live connection is never replaced by open; the caller gets a failure with zero cost
        // and a cancelable that does nothing.
        if (isActive()) {
            InKeChannelInterface.ConnectCallback.callFailed(connectCallback, 0, new InkeConnException(getId() + ": is connected, no need reopen"));
            return new ChannelCancelable(null);
        }
        
        // A second open while one is still connecting is reported as cancelled rather than queued.
        if (isConnecting) {
            InKeChannelInterface.ConnectCallback.callCancel(connectCallback, 0, "not support open concurrently");
            return new ChannelCancelable(null);
        }
        
        isConnecting = true;
        mConnectTime = ConnUtils.nowInMills();
        InKeChannelPipeline pipeline = mPipeline;
        try {
            // The listener runs on the Netty event loop after open has returned, so the callback
            // is never invoked from inside this synchronized block on this path.
            ChannelFuture future = prepareNettyChannelHandler(mNettyBootstrap).connect(mAddress.ip, mAddress.port)
                    .addListener((ChannelFutureListener) (channelFuture) -> {
                        // Cleared before any callback, so a callback may call open again. Cost
                        // example: open started at 1000 ms and completed at 1250 ms gives 250.
                        isConnecting = false;
                        long cost = ConnUtils.nowInMills() - mConnectTime;
                        if (channelFuture.isSuccess()) {
                            Channel channel = channelFuture.channel();
                            // 如果已经有可用了，那么关闭已经存在的，
                            Channel oldChannel = mNettyTcpChannel;
                            // The old channel is closed only if it is still active; the field is
                            // replaced either way.
                            if (oldChannel != null && oldChannel.isActive()) {
                                NettyUtils.closeChannel(oldChannel, getId());
                            }
                            mNettyTcpChannel = channel;
                            InKeChannelInterface.ConnectCallback.callSuccess(connectCallback, cost);
                        }  else if(channelFuture.isCancelled()) {
                            InKeChannelInterface.ConnectCallback.callCancel(connectCallback, cost, "user cancel");
                        } else {
                            String statusCode = NettyUtils.getCause(channelFuture);
                            Exception cause = new InkeConnException(statusCode);
                            InKeChannelInterface.ConnectCallback.callFailed(connectCallback, cost, cause);
                        }
            });
            return new ChannelCancelable(future);

        } catch (Exception e) {
            isConnecting = false;
            long cost = ConnUtils.nowInMills() - mConnectTime;
            Exception cause = new InkeConnException(e);
            InKeChannelInterface.ConnectCallback.callFailed(connectCallback, cost, cause);
            return new ChannelCancelable(null);
        }
    }
    
    public void onChannelOpen() {
        InKeChannelOpenEvent event = new InKeChannelOpenEvent();
        event.type = getType();
        // Cost is the time since the most recent open call began.
        event.cost = ConnUtils.nowInMills() - mConnectTime;
        event.address = getAddress();
        dispatchChannelOpenEvent(event);
    }
    
    public void onChannelClose(int code, String statusCode) {
        InKeChannelCloseEvent event = new InKeChannelCloseEvent();
        event.type = getType();
        event.address = getAddress();
        event.msg = statusCode;
        event.code = code;
        dispatchChannelCloseEvent(event);
    }
    
    public void onChannelBroken(int code, Throwable cause) {
        InKeChannelBrokenEvent event = new InKeChannelBrokenEvent();
        event.type = getType();
        event.code = code;
        event.address = getAddress();
        event.cause = cause;
        dispatchChannelBrokenEvent(event);
    }
    
    @Override
    public void close() {
        Channel tcpChannel = mNettyTcpChannel;
        if (tcpChannel != null) {
            NettyUtils.closeChannel(tcpChannel, getId());
        }
    }
    
    @Override
    public void realSend(T connMessage, InKeChannelSendCallback callback) {
        // Both checks and the write use this one snapshot, so a concurrent reconnect cannot swap
        // the channel between them.
        Channel channel = mNettyTcpChannel;
        if (!isActive(channel)) {
            InKeChannelSendCallback.callFailed(callback, 2002, "connect is not active");
            return;
        }
        
        // Netty reports not writable when its outbound buffer is above the high water mark, so the
        // message is failed instead of buffered further.
        if (!isWritable(channel)) {
            InKeChannelSendCallback.callFailed(callback, 2002, "connect is not writeable");
            return;
        }
        
        InKeChannelPipeline pipeline = mPipeline;
        if (pipeline != null) {
            // A null result means a pipeline stage dropped the message. In that case, and when
            // there is no pipeline, the callback is not invoked.
            byte[] result = (byte[]) pipeline.handleOutBoundData(this, connMessage);
            if (result != null) {
                sendByNetty(channel, result, callback);
            } else {
                IKLog.d(TAG, "handleOutBoundData result == null, 消息被拦截");
            }
        } else {
            IKLog.d(TAG, "pipeline == null");
        }
    }
    
    /**
     * Failure codes: -1 when the asynchronous write fails, -2 when writeAndFlush throws.
     */
    private void sendByNetty(Channel channel, byte[] buffers, InKeChannelSendCallback callback) {
        try {
            // wrappedBuffer does not copy, so the array must stay unchanged until the write
            // completes.
            channel.writeAndFlush(Unpooled.wrappedBuffer(buffers)).addListener(channelFuture -> {
                if (channelFuture.isSuccess()) {
                    InKeChannelSendCallback.callSuccess(callback);
                } else {
                    String cause = NettyUtils.getCause(channelFuture);
                    InKeChannelSendCallback.callFailed(callback, -1, cause);
                }
            });

        } catch (Exception e) {
            InKeChannelSendCallback.callFailed(callback, -2, e.toString());
        }
    }
    
    public void onReceivedBytes(byte[] bytes) {
        InKeChannelPipeline pipeline = mPipeline;
        if (pipeline != null) {
            // A null result means the pipeline consumed or dropped the bytes; the cast to T is
            // unchecked.
            Object msg = pipeline.handleInBoundData(this, bytes);
            if (msg != null) {
                dispatchReceivedMsg((T)msg);
            }
        }
    }
    
    @Override
    public boolean isActive() {
        return isActive(mNettyTcpChannel);
    }
    
    private boolean isActive(Channel mNettyChannel) {
        return mNettyChannel != null && mNettyChannel.isActive();
    }
    
    private boolean isWritable(Channel mNettyChannel) {
        return mNettyChannel != null && mNettyChannel.isWritable();
    }
    
    @Override
    public String getType() {
        return TYPE;
    }
}
