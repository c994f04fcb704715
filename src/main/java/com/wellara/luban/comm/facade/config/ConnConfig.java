/*
 * Plain holder for connection settings: timeouts, intervals, a session value, QoS message timing,
 * IPv4 and IPv6 host lists, channel configs and backup URIs. All of them sit in public mutable
 * fields with no checks, and no defaults beyond Java's zero and null.
 */
package com.wellara.luban.comm.facade.config;

import com.wellara.luban.comm.adapter.config.ChannelConfig;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV4;
import com.wellara.luban.comm.conn.core.addr.ConnSocketAddressV6;

import java.util.Arrays;
import java.util.List;

public class ConnConfig {
    public int heartbeat_interval;
    public int connect_timeout;
    public int handshake_timeout;
    public int login_timeout;
    public int subscribe_timeout;
    public int backup_connect_timeout;
    public int backup_read_timeout;
    public int link_session;
    public long qos_msg_cache_timeout;    //Qos消息的缓存时间
    public long qos_msg_ack_interval;     //Qos消息的首次ack时间间隔
    /**
     * IPv4 and IPv6 endpoints are kept in separate lists, and either may be null, since nothing
     * here sets them.
     */
    public List<ConnSocketAddressV4> host;
    public List<ConnSocketAddressV6> hostV6;
    public List<ChannelConfig> channelConfigs;
    public String[] single_backup_uri;

    @Override
    public String toString() {
        // Arrays.toString is used for the backup URI array because an array's own toString prints
        // only its type and hash, while the lists print through their own toString.
        return "ConnConfig{" +
                "heartbeat_interval=" + heartbeat_interval +
                ", connect_timeout=" + connect_timeout +
                ", handshake_timeout=" + handshake_timeout +
                ", login_timeout=" + login_timeout +
                ", subscribe_timeout=" + subscribe_timeout +
                ", backup_connect_timeout=" + backup_connect_timeout +
                ", backup_read_timeout=" + backup_read_timeout +
                ", link_session=" + link_session +
                ", qos_msg_cache_timeout=" + qos_msg_cache_timeout +
                ", qos_msg_ack_interval=" + qos_msg_ack_interval +
                ", host=" + host +
                ", hostV6=" + hostV6 +
                ", single_backup_uri=" + Arrays.toString(single_backup_uri) +
                ", channelConfigs=" + channelConfigs +
                '}';
    }
}
