/*
 * Serializable record mapping one domain name to its IPv4 and IPv6 address strings.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description 域名_ip映射
 */
public class DnsNameIpsInfo implements Serializable {

    /**
     * 域名
     */
    public String hostname;

    /**
     * 同一个域名对应多个ip
     */
    public ArrayList<String> ip;

    /**
     * IPv6 counterpart of ip; null until assigned.
     */
    public ArrayList<String> ipv6;
}
