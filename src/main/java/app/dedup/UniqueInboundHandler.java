/*
 * Drops inbound packets whose header carries a msg-id already held in the RecentIdSet and passes
 * every other packet down the Netty pipeline. extractMsgId reads the id from the packet's JSON
 * header. isDuplicate checks the id and records it in the same call. channelRead0 then either
 * forwards the packet or logs it as a repeat.
 */
package app.dedup;

import android.text.TextUtils;

import app.net.protocol.Packet;
import app.net.protocol.codec.CodecMarker;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import net.calnovan.ConnLogger;

import org.json.JSONObject;

import java.util.Optional;

public class UniqueInboundHandler extends SimpleChannelInboundHandler<Packet> implements CodecMarker {

    public volatile RecentIdSet idSet;

    public UniqueInboundHandler(RecentIdSet idSet) {
        this.idSet = idSet;
    }

    /**
     * Returns empty when the header is blank, has no msg-id, or fails to parse, and logs a parse
     * failure, so such packets are never treated as duplicates.
     */
    public static Optional<Long> extractMsgId(Packet msg) {
        try {
            String headerStr = msg.headerInJson;
            if (TextUtils.isEmpty(headerStr)) {
                return Optional.empty();
            }
            JSONObject jsonObject = new JSONObject(headerStr);
            if (!jsonObject.has("msg-id")) {
                return Optional.empty();
            }
            return Optional.of(Long.valueOf(jsonObject.getLong("msg-id")));
        } catch (Exception e) {
            ConnLogger.error("UniqueInboundHandler", "获取 msgId failed", e);
            return Optional.empty();
        }
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Packet msg) {
        if (!isDuplicate(msg)) {
            ctx.fireChannelRead(msg);
        } else {
            ConnLogger.debug("UniqueInboundHandler", "收到重复的消息，msg: " + msg);
        }

    }

    public boolean isDuplicate(Packet msg) {
        Optional<Long> maybe = extractMsgId(msg);
        // Short-circuit: checkAndAdd runs only when an id exists, and it records the id as part of
        // the check.
        return maybe.isPresent() && idSet.checkAndAdd(maybe.get());
    }

}
