/*
 * Runs a message through an ordered list of interceptors, with separate lists for inbound and
 * outbound traffic. Each interceptor receives the previous one's output, and a null result drops
 * the message. The lists are unsynchronized ArrayLists with no removal method.
 */
package com.wellara.luban.comm.conn.channel.msg.interceptor;

import java.util.ArrayList;
import java.util.List;

public class InKeChannelMsgInterceptChain<T> {

    private final List<InKeChannelMsgInterceptor<T>> inBoundInterceptors = new ArrayList<>();
    private final List<InKeChannelMsgInterceptor<T>> outBoundInterceptors = new ArrayList<>();

    public InKeChannelMsgInterceptChain<T> appendInBoundHandler(InKeChannelMsgInterceptor<T> ikChannelMsgInterceptor) {
        this.inBoundInterceptors.add(ikChannelMsgInterceptor);
        return this;
    }

    public InKeChannelMsgInterceptChain<T> appendOutBoundHandler(InKeChannelMsgInterceptor<T> ikChannelMsgInterceptor) {
        this.outBoundInterceptors.add(ikChannelMsgInterceptor);
        return this;
    }

    /**
     * Returns the message after every inbound interceptor has run, skipping null entries. Example:
     * with interceptors A then B, the result is B(A(msg)); if A returns null, B never runs and
     * null is returned.
     */
    public T interceptInBoundMsg(T inComeMsg) {

        T intercepted = inComeMsg;

        for (InKeChannelMsgInterceptor<T> ikChannelInBoundInterceptor : inBoundInterceptors) {
            // The check comes before each interceptor, so a null from the last interceptor falls
            // through to the final return, which gives the same null.
            if (intercepted == null) {
                return null;
            }

            if (ikChannelInBoundInterceptor != null) {
                intercepted = ikChannelInBoundInterceptor.intercept(intercepted);
            }
        }

        return intercepted;
    }

    /**
     * Follows the inbound path over the outbound list, with the same order and the same null
     * rules.
     */
    public T interceptOutBoundMsg(T outComeMsg) {

        T intercepted = outComeMsg;

        for (InKeChannelMsgInterceptor<T> ikChannelOutBoundInterceptor : outBoundInterceptors) {

            if (intercepted == null) {
                return null;
            }

            if (ikChannelOutBoundInterceptor != null) {
                intercepted = ikChannelOutBoundInterceptor.intercept(intercepted);
            }
        }

        return intercepted;
    }
}
