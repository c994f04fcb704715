package com.wellara.luban.tcpping.conn.codec.common.unzip;

import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.tcp_channel.handler.InKeNettyHandler;
import com.wellara.luban.tcpping.conn.protocol.InkeProtocol;
import com.wellara.luban.tcpping.conn.utils.ConnLog;
import com.wellara.luban.tcpping.conn.utils.ConnUtils;
import com.wellara.luban.tcpping.conn.utils.Gzip;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.SimpleChannelInboundHandler;

/**
 * 解压不加密但 gzip 的下行包体 (加密的包体在解密时解压)
 */
public class UnzipBody extends SimpleChannelInboundHandler<InkeProtocol> implements InKeNettyHandler {
    private static final String TAG = "TcpPingMsgUnzip";

    public UnzipBody() {
        super(InkeProtocol.class);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, InkeProtocol msg) {
        if (!ConnUtils.isArrayEmpty(msg.body) && Cmd.UN_DECRYPT_CMD_S.contains(msg.cmd)
                && !Cmd.NO_UNZIP_CMD_S.contains(msg.cmd)) {
            try {
                msg.body = Gzip.unzip(msg.body);
            } catch (Exception e) {
                ConnLog.e(TAG, "unzip", e);
                return;
            }
        }
        ctx.fireChannelRead(msg);
    }
}
