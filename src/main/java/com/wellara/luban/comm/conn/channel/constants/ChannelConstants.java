/*
 * Names the two channel transports, tcp and quic, as shared string constants.
 */
package com.wellara.luban.comm.conn.channel.constants;

public class ChannelConstants {

    public final static String TCP_CHANNEL_NAME = "tcp";
    public final static String QUIC_CHANNEL_NAME = "quic";
}
