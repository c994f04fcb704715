/*
 * Wraps a Netty connect future so a caller can cancel a pending connection; with a null future,
 * which open passes when no connect was started, both methods do nothing and report false.
 */
package com.wellara.luban.comm.conn.tcp_channel;

import com.wellara.luban.comm.conn.channel.InKeChannelInterface;

import io.netty.channel.ChannelFuture;

class ChannelCancelable implements InKeChannelInterface.Cancelable {
    
    private final ChannelFuture mFuture;
    
    ChannelCancelable(ChannelFuture future) {
        mFuture = future;
    }
    
    @Override
    public boolean isCancelable() {
        return mFuture != null && mFuture.isCancelled();
    }
    
    @Override
    public void cancel() {
        if (mFuture != null) {
            mFuture.cancel(true);
        }
    }
}
