/*
 * Immutable host and port pair used as a connection target, with value equality so equal addresses
 * match in sets and maps.
 */
package app.net.protocol.address;

import android.text.TextUtils;

public class Address {

    public final String host;

    public final int port;

    /**
     * 默认的初始化工作
     *
     * @param host 要连接的主机地址
     * @param port 端口号
     */
    public Address(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * 主要业务: 验证当前地址是否有效
     *
     * @param address 地址对象
     * @return true:地址有效 false:地址无效
     */
    public static boolean isValid(Address address) {
        // Null, a null or empty host, or a port of zero or below is invalid; no upper port bound
        // is checked.
        return address != null && !TextUtils.isEmpty(address.host) && address.port > 0;
    }

    /**
     * 对象比较的方法
     *
     * @param o 要比较的对象实例
     * @return true:相等 false:不相等
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares exact classes, so a subclass instance never equals an Address.
        if (o == null || Address.class != o.getClass()) {
            return false;
        }

        Address that = (Address)o;

        if (port != that.port) {
            return false;
        }
        // Null-safe host comparison: two null hosts count as equal.
        return !(host != null ? !host.equals(that.host) : that.host != null);
    }

    @Override
    public int hashCode() {
        int result;
        result = (host != null ? host.hashCode() : 0);
        result = 31 * result + port;
        return result;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
