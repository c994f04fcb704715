/*
 * Data holder for one connection channel: its type, a score that starts at 100 unless overwritten,
 * and lists of IPv4 and IPv6 addresses. The refresh executor collects one of these per supported
 * channel type, and toString prints every field for logging.
 */
package com.wellara.luban.comm.adapter.config;

import java.util.List;

public class ChannelConfig {

    public List<Address> ipv4;

    public List<Address> ipv6;

    public String type;
    public int score = 100;

    @Override
    public String toString() {
        return "ChannelConfig{" +
            "type='" + type + '\'' +
            ", score=" + score +
            ", ipv4=" + ipv4 +
            ", ipv6=" + ipv6 +
            '}';
    }

    /**
     * Port stays a string here and is not parsed or validated in this class.
     */
    public static class Address {
        public String ip;
        public String port;

        @Override
        public String toString() {
            return "Address{" +
                "ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                '}';
        }
    }
}
