/*
 * Serializable holder of httpdns settings with public mutable fields; the IPv6 fields start from
 * IPSelectionAlgorithm defaults.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @description httpdns配置信息
 */
public class DnsConfigInfo implements Serializable {
    public int httpdns_buffer; /*缓冲值（HttpDns接受的IP变化因子）*/
    public boolean httpdns_switch; /*httpdns总开关*/
    public int httpdns_refresh_timeout; /*Httpdns首次初始化时间和刷新时间*/
    /**
     * Per-domain IPv4 and IPv6 address lists; null until assigned.
     */
    public ArrayList<DnsNameIpsInfo> httpdns_hostnames;
    public boolean httpdns_ipv6_first = true; /*Ipv6 优化flag（开关）*/
    /**
     * The numeric default is stored as its decimal string form, not as a number.
     */
    public String httpdns_ipv6_leeway = String.valueOf(IPSelectionAlgorithm.DEFAULT_IPV6_LEEWAY); /*Ipv6 优化策略的毫秒抖动时间*/
    public String httpdns_ipv6_leeway_percent = String.valueOf(IPSelectionAlgorithm.DEFAULT_IPV6_LEEWAY_PERCENT); /*Ipv6 优化策略的百分比抖动时间*/
}
