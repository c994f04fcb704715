/*
 * Inbound handler that gunzips the body of packets whose cmd is in BODY_CMDS into UTF-8 text, then
 * forwards every packet, changed or not, to the next handler. Decompression failures are logged
 * and reported through the Connection as a DecompressFailure user event instead of stopping the
 * pipeline.
 */
package app.net.protocol.codec;

import com.wellara.conn.core.uint.UInt16;

import app.conn.constant.CommandIds;
import app.connection2.Connection;
import app.net.protocol.Packet;

import net.calnovan.GzipUtils;
import net.calnovan.ConnLogger;
import net.calnovan.NetUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Arrays;
import java.util.List;

/**
 * 对指定命令的消息体进行 gzip 解压
 */
public class PacketDecompressor extends SimpleChannelInboundHandler<Packet> implements CodecMarker {

    /**
     * 需要进行 gzip 解压的命令
     */
    public static final List<UInt16> BODY_CMDS = Arrays.asList(
            CommandIds.COMMAND_45058
    );

    /**
     * 回调接口类
     */
    public final Connection listener;

    /**
     * 默认的初始化工作
     *
     * @param listener 回调接口类
     */
    public PacketDecompressor(Connection listener) {
        super(Packet.class);
        this.listener = listener;
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Packet msg) {
        // Runs before forwarding so the next handler already sees text; body keeps the compressed
        // bytes.
        decompressBody(msg);
        ctx.fireChannelRead(msg);
    }

    /**
     * 主要业务: 消息体解压缩操作
     * <p>
     * GzipUtils 实现逻辑看有关方法
     *
     * @param packet 要 gzip 解压缩的数据包
     */
    public void decompressBody(Packet packet) {
        // 判断当前的数据是否为空
        if (NetUtils.isEmpty(packet.body)) {
            return;
        }
        // 其它: 判断当前的数据包内容是否需要解压
        if (!BODY_CMDS.contains(packet.cmd)) {
            // List.contains compares with UInt16.equals, and a null cmd never matches.
            return;
        }
        // Only text is set. On failure text keeps its previous value, by default the empty string,
        // and channelRead0 still forwards the packet.
        try {
            packet.text = NetUtils.decodeUtf8(GzipUtils.gunzip(packet.body));
        } catch (Exception e) {
            ConnLogger.error("MsgBodyDecoder", "解压消息体失败: " + packet, e);
            listener.handleUserEvent(new DecompressFailure(e, packet));
        }
    }

    /**
     * 解压失败事件
     */
    public static class DecompressFailure {

        /**
         * 解压失败的异常提示
         */
        public final Exception cause;

        /**
         * 解压失败对应的数据包
         */
        public final Packet packet;

        /**
         * 默认的初始化工作
         *
         * @param cause  异常对象
         * @param packet 失败的数据包
         */
        public DecompressFailure(Exception cause, Packet packet) {
            this.cause = cause;
            this.packet = packet;
        }
    }
}
