package com.talrivan.cupid.stub.conn;

import com.talrivan.cupid.stub.http.StubServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the LuBan comm server's HTTP side (in-memory): the long-connection config
 * (service-info keys CONNECT_CONFIG_REFRESH and, for the older connection stack, LONG_CONNECTION_CONFIG; single_ips names the long-connection stand-in on loopback, with the
 * timeouts and QoS settings), the radar's dial-test config (LUBAN_RADAR_CONFIG_GET; only this machine's
 * addresses) and the radar's HTTP ping target, which answers how many bytes it got.
 */
public final class ConnEndpoints {
    public static final String CONN_CONFIG_PATH = "/api/conn/config";
    /** The path the Nvwa service info's built-in list gives LONG_CONNECTION_CONFIG. */
    public static final String NVWA_CONN_CONFIG_PATH = "/api/v1/conn/config";
    public static final String RADAR_CONFIG_PATH = "/api/luban/radar/config";
    public static final String RADAR_PING_PATH = "/api/luban/radar/ping";
    /** Seconds between the client's QoS acks, as the config tells it. */
    private static final int QOS_ACK_INTERVAL = 2;
    /** When set, the address the config names instead of the long-connection stand-in ("host:port"). */
    public static volatile String connAddress;
    /** Bodies the radar's HTTP pings brought, in bytes, one entry a ping. */
    public static final List<Integer> radarPings = new CopyOnWriteArrayList<>();

    private ConnEndpoints() {
    }

    public static void install(StubServer server) {
        server.serviceInfo.put("CONNECT_CONFIG_REFRESH", CONN_CONFIG_PATH);
        server.serviceInfo.put("LUBAN_RADAR_CONFIG_GET", RADAR_CONFIG_PATH);
        // the older connection stack (common plug-in) asks for the same config under its own key and path
        server.serviceInfo.put("LONG_CONNECTION_CONFIG", NVWA_CONN_CONFIG_PATH);
        server.route(NVWA_CONN_CONFIG_PATH, request -> StubServer.Response.json(200, connConfig()));
        server.route(CONN_CONFIG_PATH, request -> StubServer.Response.json(200, connConfig()));
        server.route(RADAR_CONFIG_PATH, request -> StubServer.Response.envelope(0, "", radarConfig()));
        server.route(RADAR_PING_PATH, request -> {
            radarPings.add(request.body.length);
            return StubServer.Response.envelope(0, "", new JSONObject().put("received", request.body.length));
        });
    }

    static JSONObject connConfig() throws JSONException {
        LubanConnServer conn = LubanConnServer.start();
        return new JSONObject()
                .put("dm_error", 0)
                .put("error_msg", "")
                .put("uaconnect_timeout", 5)
                .put("heartbeat_interval", 10)
                .put("handshake_timeout", 5)
                .put("ua_login_timeout", 5)
                .put("subscribe_timeout", 5)
                .put("qos_cache_timeout", 600)
                .put("qos_ack_interval", QOS_ACK_INTERVAL)
                .put("link_session", 1)
                .put("single_ips", new JSONArray().put(connAddress != null ? connAddress : conn.host() + ":" + conn.port()));
    }

    static JSONObject radarConfig() throws JSONException {
        LubanConnServer conn = LubanConnServer.start();
        String host = conn.host();
        return new JSONObject()
                .put("enable", true)
                .put("dial_radar_name", "loopback")
                .put("interval", 600)
                .put("mode_icmpping", mode(host).put("packet_cnt_per", 1).put("packet_size", 56))
                .put("mode_tcpping", mode(host + ":" + conn.port()).put("packet_size", 64).put("session", 1))
                .put("mode_httpping", mode(StubServer.baseUrl() + RADAR_PING_PATH).put("body_size", 64))
                .put("mode_tracert", mode(host).put("packet_cnt_per", 1).put("packet_size", 60).put("hops", 3));
    }

    private static JSONObject mode(String host) throws JSONException {
        return new JSONObject().put("open", true).put("total", 1).put("interval", 1)
                .put("hosts", new JSONArray().put(host));
    }
}
