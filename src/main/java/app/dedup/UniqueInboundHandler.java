package app.dedup;

import android.text.TextUtils;

import app.net.protocol.Packet;
import app.net.protocol.codec.CodecMarker;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import net.calnovan.Logger2;

import org.json.JSONObject;

import q.a.a.d_2;

public class UniqueInboundHandler extends SimpleChannelInboundHandler<Packet> implements CodecMarker {

    public volatile RecentIdSet idSet;

    public UniqueInboundHandler(RecentIdSet idSet) {
        this.idSet = idSet;
    }

    public static d_2<Long> extractMsgId(Packet msg) {
        try {
            String headerStr = msg.headerInJson;
            if (TextUtils.isEmpty(headerStr)) {
                return d_2.c();
            }
            JSONObject jsonObject = new JSONObject(headerStr);
            if (!jsonObject.has("msg-id")) {
                return d_2.c();
            }
            return d_2.b(Long.valueOf(jsonObject.getLong("msg-id")));
        } catch (Exception e) {
            Logger2.error("UniqueInboundHandler", "获取 msgId failed", e);
            return d_2.c();
        }
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Packet msg) {
        if (!isDuplicate(msg)) {
            ctx.fireChannelRead(msg);
        } else {
            Logger2.debug("UniqueInboundHandler", "收到重复的消息，msg: " + msg);
        }

    }

    public boolean isDuplicate(Packet msg) {
        d_2<Long> maybe = extractMsgId(msg);
        return maybe.b() && idSet.checkAndAdd(maybe.a());
    }

}
