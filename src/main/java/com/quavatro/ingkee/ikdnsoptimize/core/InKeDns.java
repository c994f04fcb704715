package com.quavatro.ingkee.ikdnsoptimize.core;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;

/**
 * HttpDns: 域名有 ping 优选出的 ip 时, 优选 ip 在前 (v4/v6 的顺序见 {@link IPSelectionAlgorithm}), 系统解析结果在后;
 * 用户或服务端关闭优化时只用系统解析
 */
public class InKeDns implements Dns {

    private static volatile boolean sIpv6First = true;

    public static void setIpv6First(boolean ipv6First) {
        sIpv6First = ipv6First;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        DnsConfigHelper helper = DnsConfigHelper.getInstance();
        if (!helper.isEnableDNS() || !helper.enableFromServer()) {
            return Dns.SYSTEM.lookup(hostname);
        }
        AppPingHelper pingHelper = AppPingHelper.getInstance();
        List<InetAddress> selected = IPSelectionAlgorithm.getSelectedIp(
                pingHelper.getHostIpv4Records().get(hostname), pingHelper.getHostIpv6Records().get(hostname), sIpv6First);
        if (selected.isEmpty()) {
            return Dns.SYSTEM.lookup(hostname);
        }
        List<InetAddress> result = new ArrayList<>(selected);
        try {
            for (InetAddress address : Dns.SYSTEM.lookup(hostname)) {
                if (!result.contains(address)) {
                    result.add(address);
                }
            }
        } catch (UnknownHostException ignored) {
            // 系统解析失败时仍可用优选 ip
        }
        return result;
    }
}
