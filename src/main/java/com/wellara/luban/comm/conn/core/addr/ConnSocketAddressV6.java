/*
 * Endpoint variant whose toString brackets the ip, for example "[::1]:443:0". Its equals accepts
 * only this exact class, and the inherited hashCode mixes in this class's name.
 */
package com.wellara.luban.comm.conn.core.addr;

import java.util.Objects;

public class ConnSocketAddressV6 extends ConnSocketAddress {

    public ConnSocketAddressV6(String ip, int port, long createTime) {
        super(ip, port, createTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConnSocketAddressV6 that = (ConnSocketAddressV6) o;
        return port == that.port && Objects.equals(ip, that.ip);
    }


    @Override
    public String toString() {
        return "[" + ip + "]:" + port + ":" + createTime;
    }
}
