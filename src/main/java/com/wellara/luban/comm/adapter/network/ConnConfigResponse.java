/*
 * Turns a connection-config JSON string into typed fields (timeouts, intervals, address lists)
 * through Jsons, and also keeps the same text as a raw JSONObject. The raw object lets
 * getChannelConfig read per-channel sections whose keys are not mapped to fields. For the "tcp"
 * type the channel config is instead assembled from the typed single_ips and link_ipv6s fields.
 * getChannelConfig only works on objects built by fromJson, because that is the only place
 * originalJson is set.
 */
package com.wellara.luban.comm.adapter.network;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.wellara.luban.comm.adapter.config.ChannelConfig;
import com.quavatro.ingkee.json.Jsons;
import com.quavatro.ingkee.logger.IKLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnConfigResponse implements Serializable {
    @SerializedName("dm_error")
    public int dm_error;

    @SerializedName("error_msg")
    public String error_msg;

    @SerializedName("uaconnect_timeout")
    public int connect_timeout; //uaconnect_timeout;

    @SerializedName("heartbeat_interval")
    public int heartbeat_interval;

    @SerializedName("handshake_timeout")
    public int handshake_timeout;

    @SerializedName("ua_login_timeout")
    public int login_timeout;

    @SerializedName("subscribe_timeout")
    public int subscribe_timeout;

    @SerializedName("qos_cache_timeout")
    public long qos_cache_timeout;

    @SerializedName("qos_ack_interval")
    public long qos_ack_interval;

    @SerializedName("sa_backup_connect_timeout")
    public int backup_connect_timeout;

    @SerializedName("sa_backup_readtimeout")
    public int backup_read_timeout;

    @SerializedName("single_ips")
    public ArrayList<String> single_ips;

    @SerializedName("link_session")
    public int link_session;

    @SerializedName("single_backup_uri")
    public String[] single_backup_uri;

    @SerializedName("link_ipv6s")
    public ArrayList<LinkAddress> link_ipv6s;

    /**
     * Raw parse of the same input, filled only by fromJson; while it is null getChannelConfig
     * returns null for every type, "tcp" included.
     */
    @Expose(serialize = false, deserialize = false)
    public JSONObject originalJson;

    /**
     * Parses the text twice, first into the typed fields and then into originalJson; a
     * JSONException from the second parse is only logged, so the typed object is still returned
     * with originalJson left null.
     */
    public static ConnConfigResponse fromJson(String json) {
        ConnConfigResponse o = Jsons.parseJson(json, ConnConfigResponse.class);
        try {
            o.originalJson = new JSONObject(json);
        } catch (JSONException e) {
            IKLog.e("ConnConfigResponse", "obtain original json exception: " + e);
        }
        return o;
    }

    /**
     * Returns null when there is no raw JSON or no object under the key named by type; "tcp" in
     * any letter case takes the typed-field path, which never returns null. type must be non-null
     * because equalsIgnoreCase is called on it.
     */
    public ChannelConfig getChannelConfig(String type) {
        if (originalJson == null) return null;
        if (type.equalsIgnoreCase("tcp")) {
            return getTcpChannelConfig(type);
        }
        ChannelConfig cfg = new ChannelConfig();
        JSONObject obj = originalJson.optJSONObject(type);
        if (obj != null) {
            cfg.type = type;
            JSONArray ipv4 = obj.optJSONArray("ipv4");
            JSONArray ipv6 = obj.optJSONArray("ipv6");
            // optInt falls back to -1 when "score" is missing or cannot be read as a number, so
            // {"ipv4":[...]} gives score -1.
            cfg.score = obj.optInt("score", -1);
            if (ipv4 != null) {
                // The JSONArray is written back to text and parsed as
                // ArrayList<ChannelConfig.Address>, so element keys must match Address field
                // names; a missing array leaves the list at its ChannelConfig default.
                cfg.ipv4 = Jsons.fromJson(ipv4.toString(), TypeToken.getParameterized(ArrayList.class, ChannelConfig.Address.class).getType());
            }
            if (ipv6 != null) {
                cfg.ipv6 = Jsons.fromJson(ipv6.toString(), TypeToken.getParameterized(ArrayList.class, ChannelConfig.Address.class).getType());
            }
        } else {
            return null;
        }
        return cfg;
    }

    // 由 single_ips 和 link_ipv6s 字段构建 tcp 配置
    private ChannelConfig getTcpChannelConfig(String type) {
        ChannelConfig cfg = new ChannelConfig();
        cfg.type = type;
        // The tcp config gets a fixed score of 100, unlike other types whose score comes from
        // JSON.
        cfg.score = 100;
        if (this.single_ips != null && !this.single_ips.isEmpty()) {
            // The list is created whenever single_ips is non-empty, so if every entry is rejected
            // ipv4 ends up as an empty list rather than null.
            cfg.ipv4 = new ArrayList<>();
            for (String single_ip : this.single_ips) {
                if (TextUtils.isEmpty(single_ip)) {
                    continue;
                }
                String[] params = single_ip.split(":");
                if (params.length != 2 || TextUtils.isEmpty(params[0]) || TextUtils.isEmpty(params[1])) {
                    continue;
                }
                ChannelConfig.Address address = new ChannelConfig.Address();
                address.ip = params[0];
                address.port = params[1];
                cfg.ipv4.add(address);
            }
        }
        if (this.link_ipv6s != null && !this.link_ipv6s.isEmpty()) {
            cfg.ipv6 = new ArrayList<>();
            for (LinkAddress linkIpv6 : this.link_ipv6s) {
                // Null elements are skipped; ipv6 and port are copied as given, with no format
                // check.
                if (linkIpv6 == null) continue;
                ChannelConfig.Address address6 = new ChannelConfig.Address();
                address6.ip = linkIpv6.ipv6;
                address6.port = linkIpv6.port;
                cfg.ipv6.add(address6);
            }
        }
        return cfg;
    }

    @Override
    public String toString() {
        return "ConnConfigResponse{" +
                "dm_error=" + dm_error +
                ", error_msg='" + error_msg + '\'' +
                ", connect_timeout=" + connect_timeout +
                ", heartbeat_interval=" + heartbeat_interval +
                ", handshake_timeout=" + handshake_timeout +
                ", login_timeout=" + login_timeout +
                ", subscribe_timeout=" + subscribe_timeout +
                ", backup_connect_timeout=" + backup_connect_timeout +
                ", backup_read_timeout=" + backup_read_timeout +
                ", single_ips=" + single_ips +
                ", link_session=" + link_session +
                ", single_backup_uri=" + Arrays.toString(single_backup_uri) +
                '}';
    }

    /**
     * Element type of link_ipv6s; Gson fills it by field name from JSON keys "ipv6" and "port",
     * with port kept as a string.
     */
    public static class LinkAddress {
        public String ipv6;
        public String port;

        @Override
        public String toString() {
            return "LinkAddress{" +
                    "ip=" + ipv6 + '\'' +
                    ", port='" + port + '\'' +
                    '}';
        }
    }
}
