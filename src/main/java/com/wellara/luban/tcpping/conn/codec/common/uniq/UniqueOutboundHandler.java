package com.wellara.luban.tcpping.conn.codec.common.uniq;

import android.text.TextUtils;

import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;

import org.json.JSONObject;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

/**
 * 上行消息头部带上本地收到的最大消息id (max-id)
 */
public class UniqueOutboundHandler extends ChannelOutboundHandlerAdapter {
    private final Unique unique;

    public UniqueOutboundHandler(Unique unique) {
        this.unique = unique;
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        Long maxId = unique.getMaxId();
        if (msg instanceof InkeProtocol && maxId != null) {
            InkeProtocol protocol = (InkeProtocol) msg;
            try {
                JSONObject headers = TextUtils.isEmpty(protocol.headerInJson)
                        ? new JSONObject() : new JSONObject(protocol.headerInJson);
                protocol.headerInJson = headers.put("max-id", maxId).toString();
            } catch (Exception ignored) {
            }
        }
        super.write(ctx, msg, promise);
    }
}
