package com.wellara.luban.tcpping.conn.codec.decode;

import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.tcp_channel.handler.InKeNettyHandler;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.tcpping.conn.utils.ConnLog;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;
import xin.banana.base.Function;

/**
 * 下行包体解密 (并解压), 包体转为文本
 */
public class DecryptBody extends SimpleChannelInboundHandler<InkeProtocol> implements InKeNettyHandler {
    private static final String TAG = "TcpPingMsgDecrypt";

    private final Function<byte[], byte[]> decrypt;

    public DecryptBody(Function<byte[], byte[]> decrypt) {
        super(InkeProtocol.class);
        this.decrypt = decrypt;
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
        if (!ConnUtils.isArrayEmpty(msg.body) && !Cmd.UN_DECRYPT_CMD_S.contains(msg.cmd)) {
            try {
                msg.body = decrypt.apply(msg.body);
            } catch (Exception e) {
                ConnLog.e(TAG, "decrypt", e);
                return;
            }
        }
        msg.text = ConnUtils.bytes2Str(msg.body);
        ctx.fireChannelRead(msg);
    }
}
