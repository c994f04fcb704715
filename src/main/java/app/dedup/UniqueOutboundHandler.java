/*
 * Stamps each outgoing Packet's JSON header with two fields before it is written. max-id is the
 * largest id currently in the RecentIdSet, and xid is a sequence number. write applies addMaxId
 * first and addXid second, and each re-parses the header string the previous step stored. The
 * message is then passed on, while non-Packet messages go through untouched.
 */
package app.dedup;

import android.text.TextUtils;

import app.net.protocol.Packet;
import app.net.protocol.codec.CodecMarker;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.concurrent.atomic.AtomicInteger;

import net.calnovan.ConnLogger;

import org.json.JSONObject;

public class UniqueOutboundHandler extends ChannelOutboundHandlerAdapter implements CodecMarker {

    /**
     * Static, so all handler instances draw xid values from one sequence.
     */
    public static AtomicInteger xidCounter = new AtomicInteger(0);
    public volatile RecentIdSet idSet;

    public UniqueOutboundHandler(RecentIdSet idSet) {
        this.idSet = idSet;
    }

    public void addMaxId(Packet msg) {
        // Nothing is added while the set is empty. A blank header starts a fresh JSON object, and
        // on a parse error the header stays as it was.
        idSet.largestId().ifPresent(value -> {
            try {
                String headerStr = msg.headerInJson;
                JSONObject jsonObject = null;
                if (TextUtils.isEmpty(headerStr)) {
                    jsonObject = new JSONObject();
                } else {
                    jsonObject = new JSONObject(headerStr);
                }
                jsonObject.put("max-id", value);
                msg.headerInJson = jsonObject.toString();
            } catch (Exception e) {
                ConnLogger.error("UniqueOutboundHandler", "添加max-id发生异常", e);
            }
        });
    }

    public void addXid(Packet msg) {
        try {
            String headerStr = msg.headerInJson;
            JSONObject jsonObject = null;
            if (TextUtils.isEmpty(headerStr)) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(headerStr);
            }

            int i = xidCounter.incrementAndGet();
            // 溢出后从1重新计数
            if (i < 0) {
                xidCounter.getAndSet(0);
                i = xidCounter.incrementAndGet();
            }
            jsonObject.put("xid", i);
            msg.headerInJson = jsonObject.toString();
        } catch (Exception e) {
            ConnLogger.error("UniqueOutboundHandler", "添加xid发生异常", e);
        }
    }

    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        if (msg instanceof Packet) {
            Packet msg1 = (Packet) msg;
            addMaxId(msg1);
            addXid(msg1);
        }

        super.write(ctx, msg, promise);

    }
}
