/*
 * Pings every candidate IP of the configured hosts and keeps, per host, the fastest IPv4 and the
 * fastest IPv6 address in two ConcurrentHashMaps. Other classes read these maps through
 * isSelectedHostIp and the record getters. start applies the RTT gap from the config, then
 * startPing walks the hosts, pinging the IPv4 list and then the IPv6 list, and finally calls the
 * listener's onComplete. A newly found fastest IP replaces the recorded one only when the old IP
 * was absent or failed, or when it is slower by more than the gap. removeHostIp lets failing
 * connections drop a record.
 */
package com.quavatro.ingkee.ikdnsoptimize.core;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description app ping优化辅助
 */
public class AppPingHelper {
    private static final String TAG = "Dns";
    /**
     * Default minimum RTT improvement, in the units Ping.ping returns, needed before a recorded IP
     * is replaced by a faster one.
     */
    private static final int DEFAULT_MIN_GAP = 2;

    private static final AppPingHelper INSTANCE = new AppPingHelper();

    /**
     * Written in start on the ping thread and read in onPing; httpdns_buffer overrides it only
     * when positive.
     */
    private volatile int mMinGap = DEFAULT_MIN_GAP;
    /**
     * Keyed by hostname; each value is the IPv4 address chosen for that host and its RTT.
     */
    private final Map<String, IPCost> mOptimizeHostIpv4Records;
    private final Map<String, IPCost> mOptimizeHostIpv6Records;
    private OnPingListener mPingListener;

    public static AppPingHelper getInstance() {
        return INSTANCE;
    }

    private AppPingHelper() {
        mOptimizeHostIpv4Records = new ConcurrentHashMap<>();
        mOptimizeHostIpv6Records = new ConcurrentHashMap<>();
    }

    public void start(DnsConfigInfo configInfo) {
        // A null or empty host list returns here without pinging, so onComplete is not called.
        if (configInfo.httpdns_hostnames == null || configInfo.httpdns_hostnames.size() <= 0) {
            return;
        }

        // A zero or negative buffer keeps whatever gap was set before; it does not reset to the
        // default.
        if (configInfo.httpdns_buffer > 0) {
            mMinGap = configInfo.httpdns_buffer;
        }

        startPing(configInfo.httpdns_hostnames);
    }

    /**
     * Hosts are pinged one after another on the calling thread. onComplete fires once at the end,
     * even when every host was skipped.
     */
    private void startPing(ArrayList<DnsNameIpsInfo> hostNameIps) {
        for (DnsNameIpsInfo next : hostNameIps) {
            // A host needs a non-empty hostname and a non-empty IPv4 list. A host with only IPv6
            // addresses is skipped entirely.
            if (!isValidHost(next)) {
                continue;
            }
            onPingV4(next);
            onPingV6(next);
        }

        // Copied to a local so that a listener cleared between the null check and the call cannot
        // cause a NullPointerException.
        OnPingListener listener = mPingListener;
        if (listener != null) {
            listener.onComplete();
        }
    }

    private void onPingV4(DnsNameIpsInfo hostNameIpList) {
        if (hostNameIpList.ip == null || hostNameIpList.ip.isEmpty()) {
            return;
        }

        onPing(hostNameIpList.hostname, hostNameIpList.ip, mOptimizeHostIpv4Records);
    }

    private void onPingV6(DnsNameIpsInfo hostNameIpList) {
        if (hostNameIpList.ipv6 == null || hostNameIpList.ipv6.isEmpty()) {
            return;
        }

        onPing(hostNameIpList.hostname, hostNameIpList.ipv6, mOptimizeHostIpv6Records);
    }

    /**
     * Pings each IP in order, tracking the fastest acceptable one and the RTT of the IP already
     * recorded for this host. It then decides whether the fastest one replaces the record.
     */
    private void onPing(String hostName, List<String> ips, Map<String, IPCost> records) {
        IPCost currentRecord = records.get(hostName);
        String lastIp = currentRecord != null ? currentRecord.ip : null;
        String optimizeIp = null;
        // MAX_VALUE means no acceptable RTT has been seen yet; -1 for lastRtt means the recorded
        // IP was not in this list or did not answer.
        int minRtt = Integer.MAX_VALUE;
        int lastRtt = -1;

        for (int i = 0, hostIpsSize = ips.size(); i < hostIpsSize; i++) {
            String ip = ips.get(i);
            if (!TextUtils.isEmpty(ip)) {
                int rtt = Ping.ping(ip);
                OnPingListener listener = mPingListener;
                if (listener != null) {
                    listener.onPing(hostName, ip, rtt);
                }
                IKLog.d(TAG, String.format(Locale.US, "ping host=%s, ip=%s, rtt=%s", hostName, ip, String.valueOf(rtt)));
                // Only RTTs strictly between 0 and 300 are candidates. On a tie the earlier IP in
                // the list wins, because the comparison is strict.
                if (rtt > 0 && rtt < 300 && rtt < minRtt) {
                    minRtt = rtt;
                    optimizeIp = ip;
                }
                // lastIp is null when the host has no record, so this branch only runs for the IP
                // currently recorded.
                if (TextUtils.equals(ip, lastIp)) {
                    lastRtt = rtt;
                    // key ip 不可用，清理这个优化的host
                    if (rtt == -1) {
                        IPCost cost = records.get(hostName);
                        // The record is re-read and compared before removing, so a different IP
                        // stored in the meantime is not dropped.
                        if (cost != null && cost.ip.equals(lastIp)) {
                            records.remove(hostName);
                            IKLog.i(TAG, String.format(Locale.US, "remove unusable ip=%s from host=%s", lastIp, hostName));
                        }
                    }
                }
            }
        }

        // Example with a gap of 2. If the recorded IP measured 50 and the best is 47, then
        // 50-47=3>2 and the record is replaced. If the best is 49, 1 is not above 2, so the old IP
        // stays. If the recorded IP was missing or failed, lastRtt is -1 and the best IP is
        // stored. When the recorded IP is itself the best, the difference is 0 and nothing is
        // rewritten.
        if (!TextUtils.isEmpty(optimizeIp) && (lastRtt == -1 || lastRtt - minRtt > mMinGap)) {
            records.put(hostName, new IPCost(optimizeIp, minRtt));
            IKLog.i(TAG, String.format(Locale.US, "host=%s, lastIp2Rtt=%s, optimizeIp=%s", hostName, String.valueOf(lastRtt), optimizeIp));
        }
    }

    private boolean isValidHost(DnsNameIpsInfo item) {
        return item != null && !TextUtils.isEmpty(item.hostname) && item.ip != null && item.ip.size() > 0;
    }


    /**
     * @return 已经优化的域名对应的IP, noticed, IpV4
     */
    @Deprecated
    public Map<String, String> getHostIpMap() {
        // Builds a new map from the live IPv4 records, skipping entries whose IP is empty; IPv6
        // records are not included.
        Map<String, String> hostIpMap = new HashMap<>();
        Map<String, IPCost> hostIpv4Records = getHostIpv4Records();
        for (String hostName : hostIpv4Records.keySet()) {
            IPCost hostCost = hostIpv4Records.get(hostName);
            if (hostCost != null && !TextUtils.isEmpty(hostCost.ip)) {
                hostIpMap.put(hostName, hostCost.ip);
            }
        }

        return hostIpMap;
    }

    /**
     * Returns the live concurrent map itself, so callers see later ping updates and removals.
     */
    Map<String, IPCost> getHostIpv4Records() {
        return mOptimizeHostIpv4Records;
    }

    Map<String, IPCost> getHostIpv6Records() {
        return mOptimizeHostIpv6Records;
    }

    public void setOnPingListener(OnPingListener listener) {
        this.mPingListener = listener;
    }


    /**
     * True when the IP equals the IPv4 or the IPv6 address chosen for the host; null or empty
     * arguments give false.
     */
    public boolean isSelectedHostIp(String hostName, String ip) {
        if (TextUtils.isEmpty(hostName) || TextUtils.isEmpty(ip)) {
            return false;
        }

        IPCost ipv4Cost = mOptimizeHostIpv4Records.get(hostName);
        if (ipv4Cost != null && ip.equals(ipv4Cost.ip)) {
            return true;
        }

        IPCost ipv6Cost = mOptimizeHostIpv6Records.get(hostName);
        if (ipv6Cost != null && ip.equals(ipv6Cost.ip)) {
            return true;
        }

        return false;
    }

    /**
     * Each family's record is removed only if it still holds this IP, so a newer choice for the
     * host survives.
     */
    void removeHostIp(String hostName, String ip) {
        if (TextUtils.isEmpty(hostName) || TextUtils.isEmpty(ip)) {
            return;
        }

        IPCost ipv4Cost = mOptimizeHostIpv4Records.get(hostName);
        if (ipv4Cost != null && ip.equals(ipv4Cost.ip)) {
            mOptimizeHostIpv4Records.remove(hostName);
        }

        IPCost ipv6Cost = mOptimizeHostIpv6Records.get(hostName);
        if (ipv6Cost != null && ip.equals(ipv6Cost.ip)) {
            mOptimizeHostIpv6Records.remove(hostName);
        }
    }
}
