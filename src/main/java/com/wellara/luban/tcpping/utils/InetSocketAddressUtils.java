/*
 * Parses host strings into socket addresses with the ipaddr library, and checks that an address
 * has a host name and a port from 0 to 65535.
 */
package com.wellara.luban.tcpping.utils;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import inet.ipaddr.HostName;

import java.net.InetSocketAddress;

public class InetSocketAddressUtils {

    /**
     * Any parse exception is logged with the host and turned into a null return, so callers must
     * check for null.
     */
    public static InetSocketAddress getAddress(String host) {
        try {
            HostName name = new HostName(host);
            return name.asInetSocketAddress();
        } catch (Exception e) {
            e.printStackTrace();
            IKLog.e("InetSocketAddressUtils", "解析地址失败: " + host);
            return null;
        }
    }

    public static boolean isValidInetSockAddress(InetSocketAddress address) {
        if (address == null) {
            return false;
        }
        if (TextUtils.isEmpty(address.getHostName())) {
            return false;
        }
        int port = address.getPort();
        return port >= 0 && port <= 65535;
    }

}
