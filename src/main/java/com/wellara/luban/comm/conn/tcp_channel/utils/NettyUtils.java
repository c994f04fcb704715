/*
 * Helpers for tearing down a Netty channel and describing a failed future. closeChannel first
 * strips every pipeline handler that implements InKeNettyHandler, so those handlers see none of
 * the events raised while the channel goes down. It then requests disconnect and close, logging
 * each outcome when its future completes.
 */
package com.wellara.luban.comm.conn.tcp_channel.utils;

import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.tcp_channel.handler.InKeNettyHandler;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelPipeline;
import io.netty.util.concurrent.Future;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Netty 的Util类
 */
public class NettyUtils {

    /**
     * Meant for a finished, failed future: success yields a fixed marker text, cancellation is
     * checked before the cause, and a failure with no cause gives "unknown fail".
     */
    public static String getCause(Future<?> connect) {
        if (connect.isSuccess()) {
            return "success, impossible";
        }

        if (connect.isCancelled()) {
            return "cancelled";
        }
        Throwable cause = connect.cause();
        if (cause != null) {
            return cause.getMessage();
        }
        return "unknown fail";
    }

    public static void closeChannel(final Channel channel, final String tag) {
        clearInKePipeline(channel.pipeline());
        try {
            // Disconnect and close each sit in their own try, so a throw from disconnect still
            // lets close run; neither call waits, and the listeners only log.
            channel.disconnect().addListener(future ->
                    ConnLog.d(tag, "disconnect future finish: " + future.isSuccess()));
        } catch (Exception e) {
            e.printStackTrace();
            ConnLog.e(tag, "disconnect channel", e);
        }


        try {
            channel.close().addListener(future ->
                    ConnLog.d(tag, "close future finish: " + future.isSuccess()));
        } catch (Exception e) {
            e.printStackTrace();
            ConnLog.e(tag, "close channel", e);
        }
    }

    private static void clearInKePipeline(ChannelPipeline pipeline) {
        if (pipeline == null) {
            return;
        }

        // Matching names are gathered in one pass and removed in a second, so removal never alters
        // the list being walked.
        List<String> removeList = new ArrayList<>();
        for (String key : pipeline.names()) {
            ChannelHandler handler = pipeline.get(key);
            if (handler instanceof InKeNettyHandler) {
                removeList.add(key);
            }
        }

        for (String s : removeList) {
            pipeline.remove(s);
        }
    }


}
