package com.wellara.luban.comm.conn.channel.pipeline;

import com.wellara.luban.comm.conn.channel.InKeChannel;
import com.quavatro.ingkee.logger.IKLog;

import java.util.ArrayList;
import java.util.List;

public class InKeChannelPipeline<I, O> {

    private final static String TAG = "InKeChannelPipeline";

    private final List<InKeChannelHandler<Object, Object>> inBoundHandlers = new ArrayList<>();

    private final List<InKeChannelHandler<Object, Object>> outBoundHandlers = new ArrayList<>();

    public InKeChannelPipeline<I, O> appendInBoundHandler(InKeChannelHandler<?, ?> ikChannelInBoundHandler) {
        // This cast is unchecked, so the handler's real generic types are only checked when the
        // handler runs.
        inBoundHandlers.add((InKeChannelHandler<Object, Object>) ikChannelInBoundHandler);
        return this;
    }


    public InKeChannelPipeline<I, O> appendOutBoundHandler(InKeChannelHandler<?, ?> ikChannelOutBoundHandler) {
        outBoundHandlers.add((InKeChannelHandler<Object, Object>) ikChannelOutBoundHandler);
        return this;
    }

    /**
     * Feeds inComeData through the inbound handlers in the order they were appended, skipping null
     * entries. It returns null when any handler returns null or throws; the exception is logged
     * and not rethrown, so callers cannot tell a dropped message from a failure. Example: with
     * handlers D then X, the result is X(channel, D(channel, data)).
     */
    public O handleInBoundData(InKeChannel<?> channel, I inComeData) {

        try {
            Object source = inComeData;
            Object dest = null;
            for (final InKeChannelHandler<Object, Object> ikChannelHandler : inBoundHandlers) {
                if (ikChannelHandler == null) {
                    continue;
                }
                dest = ikChannelHandler.handle(channel, source);
                if (dest == null) {
                    return null;
                }
                source = dest;
            }

            // The cast is erased at runtime, so a wrong final type fails in the caller rather than
            // here. With no handlers, the input comes back unchanged.
            return (O) source;
        } catch (Exception e) {
            IKLog.e(TAG, "handle inbound data error: " + e);
            return null;
        }
    }


    /**
     * Same flow as the inbound path, run over the outbound list to turn a message O back into wire
     * form I.
     */
    public I handleOutBoundData(InKeChannel<?> channel, O outComeData) {

        try {

            Object source = outComeData;
            Object dest = null;

            for (final InKeChannelHandler<Object, Object> ikChannelHandler : outBoundHandlers) {
                if (ikChannelHandler == null) {
                    continue;
                }

                dest = ikChannelHandler.handle(channel, source);
                if (dest == null) {
                    return null;
                }

                source = dest;
            }

            return (I) source;
        } catch (Exception e) {

            IKLog.e(TAG, "handle outbound data error: " + e);
            return null;
        }
    }
}
