/*
 * Declares the contract of a typed, bidirectional channel. It is configured with a frame decoder,
 * a byte pipeline and an optional intercept chain. It is opened asynchronously through a
 * cancelable request and then used to send and receive messages of type T. Observers hear status
 * events, and receivers get inbound messages. Nested callback types report the outcome of open,
 * and their static helpers let callers pass a null callback.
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
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddress;
import com.wellara.luban.comm.conn.core.codec.packet.InKePacketProbe;

public interface InKeChannelInterface<T> {
    /**
     * 当前 {@link InKeChannel} 的唯一ID
     */
    String getId();

    /**
     * 获取当前 {@link InKeChannel} 的类型
     */
    String getType();

    void setFrameDecoder(InKePacketProbe probe);

    void setPipeline(InKeChannelPipeline<byte[], T> pipeline);

    void setMsgInterceptChain(InKeChannelMsgInterceptChain<T> msgInterceptChain);

    /**
     * Implementations own the meaning and units of these timeouts; ConnectionConfiguration
     * supplies defaults in milliseconds.
     */
    void setupReadTimeout(long readTimeout);

    void setupWriteTimeout(long writeTimeout);

    /**
     * Completes asynchronously through the callback and returns a handle that lets the caller
     * abort the attempt while it is in progress.
     */
    Cancelable open(ConnectCallback callback);

    ConnSocketAddress getAddress();

    boolean isActive();

    void close();

    void registerStatusObserver(InKeChannelStatusObserver observer);

    void unregisterStatusObserver(InKeChannelStatusObserver observer);

    void clearStatusObservers();

    void dispatchUserEvent(Object event);

    void dispatchChannelOpenEvent(InKeChannelOpenEvent event);

    void dispatchChannelCloseEvent(InKeChannelCloseEvent event);

    void dispatchChannelBrokenEvent(InKeChannelBrokenEvent event);

    void registerMsgReceiver(InKeChannelMsgReceiver<T> receiver);

    void unregisterMsgReceiver(InKeChannelMsgReceiver<T> receiver);

    void clearMsgReceivers();

    /**
     * Transport-level send that skips interception; callers normally use send, which applies the
     * outbound chain before reaching this.
     */
    void realSend(T msg, InKeChannelSendCallback callback);

    /**
     * Both factories are invoked once while a channel is being constructed in InKeChannel, so they
     * must work before subclass state exists.
     */
    InKeChannelStatusDispatcher genStatusDispatcher();

    InKeChannelMsgDispatcher<T> genMsgDispatcher();

    void send(T msg, InKeChannelSendCallback callback);

    void dispatchReceivedMsg(T msg);

    /**
     * isCancelable lets the caller check whether cancel still has any effect before calling it.
     */
    interface Cancelable {
        boolean isCancelable();

        void cancel();
    }

    /**
     * Every method has an empty default, so implementers override only the outcomes they care
     * about.
     */
    interface ConnectCallback {
        /**
         * 请求失败
         *
         * @param errCode 失败码
         * @param cause   引起失败的异常
         */
        default void onFailed(long errCode, Exception cause) {
        }

        /**
         * 请求被取消
         *
         * @param errCode 失败码
         * @param errMsg  文字描述
         */
        default void onCancel(long errCode, String errMsg) {
        }


        default void onSuccess(long reqId) {
        }


        /**
         * These static helpers do nothing when the callback is null, so code that reports results
         * never needs its own null check.
         */
        static <T> void callFailed(ConnectCallback callback, long errCode, Exception cause) {
            if (callback != null) {
                callback.onFailed(errCode, cause);
            }
        }


        static <T> void callCancel(ConnectCallback callback, long errCode, String errMsg) {
            if (callback != null) {
                callback.onCancel(errCode, errMsg);
            }
        }


        static <T> void callSuccess(ConnectCallback callback, long reqId) {
            if (callback != null) {
                callback.onSuccess(reqId);
            }
        }
    }
}
