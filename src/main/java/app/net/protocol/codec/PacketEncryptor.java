package app.net.protocol.codec;

import android.text.TextUtils;

import com.wellara.conn.core.uint.UInt16;

import app.conn.constant.CommandIds;
import app.connection2.Connection;
import app.net.protocol.Packet;

import net.calnovan.ConnLogger;
import net.calnovan.NetUtils;

import java.util.function.Function;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;

import java.util.Arrays;
import java.util.List;

/**
 * 出站数据包的消息体加密处理器
 *
 * @see #write(ChannelHandlerContext, Object, ChannelPromise) 该方法是真正的更新数据的方法
 */
public class PacketEncryptor extends ChannelOutboundHandlerAdapter implements CodecMarker {

    /**
     * 跳过加密的命令数据
     */
    public static final List<UInt16> SKIP_ENCRYPT_CMDS = Arrays.asList(
            CommandIds.COMMAND_16387,
            CommandIds.COMMAND_19460,
            CommandIds.COMMAND_16416
    );

    /**
     * 编码异常回调类
     */
    public final Connection listener;

    /**
     * 消息体加密函数
     *
     * @see #encryptBody(Packet) 真正使用 encryptor 的地方
     */
    public final Function<byte[], byte[]> encryptor;

    /**
     * 默认的初始化
     *
     * @param listener  编码回调异常
     * @param encryptor 消息体加密函数
     */
    public PacketEncryptor(Connection listener, Function<byte[], byte[]> encryptor) {
        this.listener = listener;
        this.encryptor = encryptor;
    }

    /**
     * 主要业务: 加密要发送的数据包消息体
     *
     * @param packet 要处理的数据包对象
     */
    public final void encryptBody(Packet packet) {
        // 判断当前的数据命令是否需要自动跳过
        if (SKIP_ENCRYPT_CMDS.contains(packet.cmd)) {
            // 这里表示可以跳过该数据包的加密
            return;
        }
        // For commands outside the skip list, a packet with no body falls back to its text, so
        // text-only packets get encrypted too. Skipped commands keep their text unconverted.
        if (NetUtils.isEmpty(packet.body)) {
            if (!TextUtils.isEmpty(packet.text)) {
                // 如果没有要加密的字节数据, 那么就转化 text 为字节数据
                packet.body = NetUtils.toBytes(packet.text);
            }
        }
        // With neither body nor text, the packet goes out unchanged and the encryptor is never
        // given empty input.
        if (NetUtils.isEmpty(packet.body)) {
            return;
        }
        try {
            // The body is replaced in place on the same packet, so writing one packet object twice
            // encrypts it twice.
            packet.body = encryptor.apply(packet.body);
        } catch (Exception e) {
            ConnLogger.error("MsgEncrypt", "encrypt", e);
            // The listener hears of the failure before the exception is thrown.
            listener.handleUserEvent(new EncryptFailure(e, packet));
            // Throwing stops write before super.write, so the unencrypted packet is not passed on.
            throw new IllegalStateException(e);
        }
    }

    /**
     * 主要业务: 在这里对要发送的数据包进行加密
     *
     * @param ctx     上下文
     * @param msg     数据内容
     * @param promise the {@link ChannelPromise} to notify once the operation completes
     * @throws Exception 数据编码异常
     */
    @Override
    public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
        // Messages that are not packets pass through untouched.
        if (msg instanceof Packet) {
            encryptBody((Packet) msg);
        }
        super.write(ctx, msg, promise);
    }

    /**
     * 加密失败事件
     *
     * @see Connection 接口类
     */
    public static class EncryptFailure {

        /**
         * 默认的初始化
         *
         * @param cause  编码失败异常
         * @param packet 当前的数据包信息
         */
        public EncryptFailure(Throwable cause, Packet packet) {

        }
    }
}
