/*
 * Orders a host's chosen IPv4 and IPv6 addresses into the list used for resolution. When both
 * exist, IPv6 goes first if it is within the leeway (with IPv6 selection on) or strictly faster
 * (with it off). The two leeway values are static and are set from the server config by
 * DnsConfigHelper.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * @description IP筛选出策略，默认V6优先(自由选择优先级)，并允许IPV6有一定的数据波动
 */
class IPSelectionAlgorithm {
    private static final String TAG = "IpSelectionAlgorithm";
    static final long DEFAULT_IPV6_LEEWAY = 25L;
    static final double DEFAULT_IPV6_LEEWAY_PERCENT = 0.2d;

    private static long currentIpv6Leeway = DEFAULT_IPV6_LEEWAY;
    private static double currentIpv6LeewayPercent = DEFAULT_IPV6_LEEWAY_PERCENT;

    /**
     * Logs only when the value actually changes.
     */
    static void setIpv6AcceptableLeeway(long value) {
        if (currentIpv6Leeway != value) {
            currentIpv6Leeway = value;
            IKLog.i(TAG, String.format("setIpv6AcceptableLeeway = %s ms", value));
        }
    }

    static void setIpv6AcceptableLeewayPercent(double value) {
        if (currentIpv6LeewayPercent != value) {
            currentIpv6LeewayPercent = value;
            IKLog.i(TAG, String.format("setIpv6AcceptableLeewayPercent = %s", value));
        }
    }

    /**
     * Returns zero, one or two addresses. An empty list means neither family has a record for the
     * host.
     */
    static List<InetAddress> getSelectedIp(IPCost ipv4Cost, IPCost ipv6Cost, boolean enableIpv6Select) {
        List<InetAddress> ips = new ArrayList<>();
        if (ipv4Cost == null && ipv6Cost == null) {
            // 两者都没有记录，返回空列表
        } else if (ipv4Cost == null) {
            addIp(ipv6Cost.ip, ips);
        } else if (ipv6Cost == null) {
            addIp(ipv4Cost.ip, ips);
        } else {
            if (enableIpv6Select) {
                // IPv6 is accepted if it passes either the absolute or the percent bound, so the
                // larger bound applies. Example with leeway 25 and percent 0.2: for IPv4 at 100,
                // the bounds are 125 and 120, so IPv6 up to 125 goes first. For IPv4 at 200, the
                // bounds are 225 and 240, so IPv6 up to 240 goes first.
                if (isIpv6Acceptable(ipv6Cost.cost, ipv4Cost.cost)) {
                    addIp(ipv6Cost.ip, ips);
                    addIp(ipv4Cost.ip, ips);
                } else {
                    addIp(ipv4Cost.ip, ips);
                    addIp(ipv6Cost.ip, ips);
                }
            } else {
                // On equal costs IPv4 comes first, because the comparison is strict.
                if (isIpv6Faster(ipv6Cost.cost, ipv4Cost.cost)) {
                    addIp(ipv6Cost.ip, ips);
                    addIp(ipv4Cost.ip, ips);
                } else {
                    addIp(ipv4Cost.ip, ips);
                    addIp(ipv6Cost.ip, ips);
                }
            }
        }


        return ips;
    }

    /**
     * Empty or unconvertible strings are skipped with a log, so the result can be shorter than the
     * number of records.
     */
    private static void addIp(String ip, List<InetAddress> ips) {
        if (TextUtils.isEmpty(ip)) {
            return;
        }

        InetAddress address = null;
        try {
            address = InetAddress.getByName(ip);
            if (address != null) {
                ips.add(address);
            }
        } catch (UnknownHostException e) {
            IKLog.e(TAG, ip + " convert to InetAddress UnknownHostException");
        } catch (SecurityException e) {
            IKLog.e(TAG, ip + " convert to InetAddress SecurityException");
        }
    }

    /**
     * @param ipv6Cost IPV6开销
     * @param ipv4Cost IPV4开销
     * @return IPv6的开销是否是可以被接受的
     */
    private static boolean isIpv6Acceptable(long ipv6Cost, long ipv4Cost) {
        return ipv6Cost <= ipv4Cost + currentIpv6Leeway || ipv6Cost <= ipv4Cost * (1 + currentIpv6LeewayPercent);
    }

    private static boolean isIpv6Faster(long ipv6Cost, long ipv4Cost) {
        return ipv6Cost < ipv4Cost;
    }
}
