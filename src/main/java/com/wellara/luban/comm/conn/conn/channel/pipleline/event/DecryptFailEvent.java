/*
 * Carries the details of a failed decrypt in public final fields: the cause, the packet, a type
 * string, and host and port, which are both strings.
 */
package com.wellara.luban.comm.conn.conn.channel.pipleline.event;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;

public class DecryptFailEvent {
    public final Throwable cause;
    public final InKeConnPacket msg;
    public final String type;
    public final String host;
    public final String port;
    public DecryptFailEvent(Throwable cause, InKeConnPacket msg, String type, String host, String port) {
        this.cause = cause;
        this.msg = msg;
        this.type = type;
        this.host = host;
        this.port = port;
    }

    /**
     * The string form leaves out host and port.
     */
    @Override
    public String toString() {
        return "DecryptFailEvent{" +
            "cause=" + cause +
            ", msg=" + msg +
            ", type='" + type + '\'' +
            '}';
    }
}
