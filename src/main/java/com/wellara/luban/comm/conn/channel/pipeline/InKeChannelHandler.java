package com.wellara.luban.comm.conn.channel.pipeline;

import com.wellara.luban.comm.conn.channel.InKeChannel;

public interface InKeChannelHandler<I, O> {

    O handle(InKeChannel<?> channel, I source) throws Exception;
}
