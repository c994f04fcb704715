package com.wellara.luban.tcpping.conn.codec.common.uniq;

import android.text.TextUtils;

import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;

import org.json.JSONObject;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * 丢弃 msg-id 重复的下行消息
 */
public class UniqueInboundHandler extends SimpleChannelInboundHandler<InkeProtocol> {
    private final Unique unique;

    public UniqueInboundHandler(Unique unique) {
        super(InkeProtocol.class);
        this.unique = unique;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
        if (!TextUtils.isEmpty(msg.headerInJson)) {
            try {
                JSONObject headers = new JSONObject(msg.headerInJson);
                if (headers.has("msg-id") && unique.checkAndAdd(headers.getLong("msg-id"))) {
                    return;
                }
            } catch (Exception ignored) {
            }
        }
        ctx.fireChannelRead(msg);
    }
}
