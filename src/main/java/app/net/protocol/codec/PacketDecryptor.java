/*
 * Inbound handler that runs the supplied decryptor function over each non-empty body, stores the
 * result as UTF-8 text and forwards the packet to the next handler. Commands in SKIP_DECRYPT_CMDS
 * pass through untouched. COMMAND_45058 is in this list and is the only entry in
 * PacketDecompressor.BODY_CMDS, so at most one of the two handlers writes text for a given packet.
 * Failures are logged and reported to the Connection as a DecryptFailure user event.
 */
package app.net.protocol.codec;

import com.wellara.conn.core.uint.UInt16;

import app.conn.constant.CommandIds;
import app.connection2.Connection;
import app.net.protocol.Packet;

import net.calnovan.ConnLogger;
import net.calnovan.NetUtils;

import java.util.function.Function;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

import java.util.Arrays;
import java.util.List;

/**
 * 该类主要用于数据包的数据内容解密
 */
public class PacketDecryptor extends SimpleChannelInboundHandler<Packet> implements CodecMarker {

    /**
     * 跳过解密的命令数据
     */
    public static final List<UInt16> SKIP_DECRYPT_CMDS = Arrays.asList(
            CommandIds.COMMAND_16387,
            CommandIds.COMMAND_45058,
            CommandIds.COMMAND_19460
    );

    /**
     * 数据包解码回调异常提示接口类
     * 主要用以发送异常提示到上一层
     */
    public final Connection listener;

    /**
     * 消息体解密函数
     *
     * @see #decryptBody(Packet) 该实例的使用代码
     */
    public final Function<byte[], byte[]> decryptor;

    /**
     * 默认的初始化工作
     *
     * @param listener  解码异常回调接口类信息
     * @param decryptor 消息体解密函数
     */
    public PacketDecryptor(Connection listener, Function<byte[], byte[]> decryptor) {
        super(Packet.class);
        this.listener = listener;
        this.decryptor = decryptor;
    }

    @Override
    public void channelRead0(ChannelHandlerContext ctx, Packet packet) {
        decryptBody(packet);
        // Forwarded even when decryption failed or was skipped, so downstream handlers must cope
        // with text still at its previous value.
        ctx.fireChannelRead(packet);
    }

    /**
     * 解密消息体, 结果以 UTF-8 文本存入 text
     *
     * @param packet 数据包里面的内容
     */
    public final void decryptBody(Packet packet) {
        if (NetUtils.isEmpty(packet.body)) {
            return;
        }
        if (SKIP_DECRYPT_CMDS.contains(packet.cmd)) {
            return;
        }
        try {
            // Any exception from the function or from UTF-8 decoding is caught here; body is never
            // changed.
            packet.text = NetUtils.decodeUtf8(decryptor.apply(packet.body));
        } catch (Exception e) {
            ConnLogger.error("MsgDecrypt", "decrypt failed", e);
            listener.handleUserEvent(new DecryptFailure(e, packet));
        }
    }

    /*
     * 解密失败事件
     * */
    public static class DecryptFailure {

        /**
         * 解码失败的异常提示
         */
        public final Throwable cause;

        /**
         * 数据包
         */
        public final Packet packet;

        /**
         * 默认的初始化
         *
         * @param cause  解码失败的异常提示
         * @param packet 对应的数据包
         */
        public DecryptFailure(Throwable cause, Packet packet) {
            this.cause = cause;
            this.packet = packet;
        }
    }
}
