/*
 * Implements the shared part of a typed channel: message receivers, status observers and
 * interception. Concrete subclasses supply the transport through realSend, open, close and the
 * other abstract members. Inbound messages pass through the optional intercept chain before the
 * message dispatcher. Outbound messages pass through the chain before realSend. Status events go
 * straight to the status dispatcher.
 */
package com.wellara.luban.comm.conn.channel;

import com.wellara.luban.comm.conn.channel.msg.callback.InKeChannelSendCallback;
import com.wellara.luban.comm.conn.channel.msg.dispatch.InKeChannelMsgDispatcher;
import com.wellara.luban.comm.conn.channel.msg.interceptor.InKeChannelMsgInterceptChain;
import com.wellara.luban.comm.conn.channel.msg.receive.InKeChannelMsgReceiver;
import com.wellara.luban.comm.conn.channel.pipeline.InKeChannelPipeline;
import com.wellara.luban.comm.conn.channel.status.InKeChannelStatusDispatcher;
import com.wellara.luban.comm.conn.channel.status.InKeChannelStatusObserver;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelBrokenEvent;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelCloseEvent;
import com.wellara.luban.comm.conn.channel.status.event.InKeChannelOpenEvent;
import com.wellara.luban.comm.conn.core.codec.packet.InKePacketProbe;

public abstract class InKeChannel<T> implements InKeChannelInterface<T> {
    /**
     * 收发数据的管道
     */
    protected volatile InKeChannelPipeline<byte[], T> mPipeline = null;

    /**
     * 数据帧解码器
     */
    protected volatile InKePacketProbe mPacketProbe = null;
    /**
     * 消息拦截器
     */
    protected InKeChannelMsgInterceptChain<T> mMsgInterceptChain;

    /**
     * 状态事件分发器
     */
    protected final InKeChannelStatusDispatcher mStatusDispatcher;
    /**
     * T 类型消息分发器
     */
    protected final InKeChannelMsgDispatcher<T> mMsgDispatcher;

    /**
     * Calls overridable factory methods from the constructor, so a subclass override runs before
     * that subclass's own fields are initialised and must not depend on them.
     */
    protected InKeChannel() {
        mStatusDispatcher = genStatusDispatcher();
        mMsgDispatcher = genMsgDispatcher();
    }

    /**
     * 配置消息帧解码器
     */
    @Override
    public void setFrameDecoder(InKePacketProbe probe) {
        mPacketProbe = probe;
    }

    /**
     * 配置收发管道
     */
    @Override
    public void setPipeline(InKeChannelPipeline<byte[], T> pipeline) {
        mPipeline = pipeline;
    }

    /**
     * 配置消息拦截器
     */
    @Override
    public void setMsgInterceptChain(InKeChannelMsgInterceptChain<T> msgInterceptChain) {
        mMsgInterceptChain = msgInterceptChain;
    }

    @Override
    public void registerMsgReceiver(InKeChannelMsgReceiver<T> receiver) {
        mMsgDispatcher.addReceiver(receiver);
    }

    @Override
    public void unregisterMsgReceiver(InKeChannelMsgReceiver<T> receiver) {
        mMsgDispatcher.removeReceiver(receiver);
    }

    @Override
    public void clearMsgReceivers() {
        mMsgDispatcher.clearReceivers();
    }

    @Override
    public void dispatchReceivedMsg(T msg) {
        // The field is read once into a local so that both the null check and the call use the
        // same chain even if setMsgInterceptChain runs concurrently.
        InKeChannelMsgInterceptChain<T> msgInterceptChain = mMsgInterceptChain;
        // The chain may return a different message, or null to drop it. With no chain set, the
        // message passes through unchanged.
        msg = msgInterceptChain != null ? msgInterceptChain.interceptInBoundMsg(msg) : msg;
        // A dropped (null) inbound message is discarded silently, and receivers are never told.
        if (msg != null) {
            mMsgDispatcher.dispatch(msg);
        }
    }

    @Override
    public void send(T msg, InKeChannelSendCallback callback) {
        InKeChannelMsgInterceptChain<T> msgInterceptChain = mMsgInterceptChain;
        // Outbound interception mirrors the inbound path, but a dropped message has to be reported
        // to the sender.
        msg = msgInterceptChain != null ? msgInterceptChain.interceptOutBoundMsg(msg) : msg;
        if (msg != null) {
            realSend(msg, callback);
        } else {
            // When interception yields null, realSend is skipped and the callback fails with code
            // -3 and a local-interception message. For example, a chain that blocks all outbound
            // messages turns every send into this failure.
            InKeChannelSendCallback.callFailed(callback, -3, "local intercepted");
        }
    }

    @Override
    public void registerStatusObserver(InKeChannelStatusObserver observer) {
        mStatusDispatcher.addObserver(observer);
    }

    @Override
    public void unregisterStatusObserver(InKeChannelStatusObserver observer) {
        mStatusDispatcher.removeObserver(observer);
    }

    @Override
    public void clearStatusObservers() {
        mStatusDispatcher.clearObservers();
    }

    @Override
    public void dispatchUserEvent(Object event) {
        mStatusDispatcher.dispatchUserEvent(event);
    }

    @Override
    public void dispatchChannelOpenEvent(InKeChannelOpenEvent event) {
        mStatusDispatcher.dispatchChannelOpenEvent(event);
    }

    @Override
    public void dispatchChannelCloseEvent(InKeChannelCloseEvent event) {
        mStatusDispatcher.dispatchChannelCloseEvent(event);
    }

    @Override
    public void dispatchChannelBrokenEvent(InKeChannelBrokenEvent event) {
        mStatusDispatcher.dispatchChannelBrokenEvent(event);
    }

    /**
     * Subclasses may override this to supply their own dispatcher; it is called from the
     * constructor.
     */
    @Override
    public InKeChannelStatusDispatcher genStatusDispatcher() {
        return new InKeChannelStatusDispatcher();
    }

    @Override
    public InKeChannelMsgDispatcher<T> genMsgDispatcher() {
        return new InKeChannelMsgDispatcher<>();
    }
}
