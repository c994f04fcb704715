/*
 * Host and port of a connection endpoint, serialized by Gson under the keys ip, port and
 * createTime. Equality and hashing use only ip and port, so two addresses that differ only in
 * createTime are equal.
 */
package com.wellara.luban.comm.conn.core.addr;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public class ConnSocketAddress {
    public static final long DEFAULT_UPDATE_TIME = 0L;
    /**
     * emptyAddress fails isValidAddress because its ip is empty and its port is 0.
     */
    public static final ConnSocketAddress emptyAddress = new ConnSocketAddress("", 0);
    @SerializedName("ip")
    public String ip;
    @SerializedName("port")
    public int port;
    @SerializedName("createTime")
    public final long createTime;

    /**
     * Requires a non-null address, a non-empty ip and a port above 0; no upper bound is checked on
     * the port.
     */
    public static boolean isValidAddress(ConnSocketAddress address) {
        return address != null && !TextUtils.isEmpty(address.ip) && address.port > 0;
    }

    public ConnSocketAddress(String ip, int port) {
        this(ip, port, DEFAULT_UPDATE_TIME);
    }

    public ConnSocketAddress(String ip, int port, long createTime) {
        this.ip = ip;
        this.port = port;
        this.createTime = createTime;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConnSocketAddress that = (ConnSocketAddress) o;
        return port == that.port && Objects.equals(ip, that.ip);
    }

    @Override
    public int hashCode() {
        // Mixes in the runtime simple class name, so a V6 address hashes differently from a base
        // address with the same ip and port.
        return (getClass().getSimpleName() + ip + ":" + port).hashCode();
    }

    @Override
    public String toString() {
        return ip + ":" + port + ":" + createTime;
    }

}
