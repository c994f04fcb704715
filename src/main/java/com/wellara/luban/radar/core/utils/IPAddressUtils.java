package com.wellara.luban.radar.core.utils;

import inet.ipaddr.IPAddressString;

/**
 * IP 地址判断
 */
public class IPAddressUtils {

    public static boolean isIPv6LiteralAddress(String address) {
        return address != null && new IPAddressString(address).isIPv6();
    }
}
