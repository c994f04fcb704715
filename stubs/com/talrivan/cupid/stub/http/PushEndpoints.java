package com.talrivan.cupid.stub.http;

import com.talrivan.cupid.stub.conn.LubanConnServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the push server's device registration (RegisterHelper): a POST to {@link #REGISTER} binds the
 * push tokens in its "meta" to the uid ("id") on that device ("device_id"); without "meta" it unbinds them.
 * {@link #DEVICE_REGISTER} does the same for the device alone (no uid). GET {@link #BINDINGS} with uid or device_id
 * reads the tokens back (push type -> token). A POST to {@link #SEND} with "uid" and "message" sends the message
 * down the long connection to that uid's logged-in clients (an InKe push), as the push server does.
 */
public final class PushEndpoints {
    public static final String REGISTER = "/api/push/register";
    public static final String DEVICE_REGISTER = "/api/push/device/register";
    public static final String BINDINGS = "/api/push/bindings";
    public static final String SEND = "/api/push/send";

    /** uid -> device id -> push type -> token. */
    private final Map<String, Map<String, Map<Integer, String>>> mByUid = new TreeMap<>();
    /** device id -> push type -> token. */
    private final Map<String, Map<Integer, String>> mByDevice = new TreeMap<>();

    static void install(StubServer server) {
        PushEndpoints push = server.push;
        server.serviceInfo.put("PUSH_REGISTER_URL", REGISTER);
        server.serviceInfo.put("PUSH_DEVICE_REGISTER_URL", DEVICE_REGISTER);
        server.route(REGISTER, request -> push.register(request, true));
        server.route(DEVICE_REGISTER, request -> push.register(request, false));
        server.route(BINDINGS, push::bindings);
        server.route(SEND, PushEndpoints::send);
    }

    private synchronized StubServer.Response register(StubServer.Request request, boolean byUid) throws Exception {
        JSONObject body = request.json();
        String device = body.optString("device_id");
        String uid = body.optString("id");
        if (!"POST".equals(request.method) || device.isEmpty() || (byUid && uid.isEmpty())) {
            return StubServer.Response.envelope(499, byUid ? "id and device_id are needed" : "device_id is needed", null);
        }
        Map<String, Map<Integer, String>> devices = byUid ? mByUid.computeIfAbsent(uid, k -> new TreeMap<>()) : mByDevice;
        JSONArray meta = body.optJSONArray("meta");
        if (meta == null) {
            devices.remove(device);
        } else {
            Map<Integer, String> tokens = devices.computeIfAbsent(device, k -> new TreeMap<>());
            for (int i = 0; i < meta.length(); i++) {
                tokens.put(meta.getJSONObject(i).getInt("push_type"), meta.getJSONObject(i).getString("token"));
            }
        }
        return StubServer.Response.envelope(0, "", null);
    }

    private synchronized StubServer.Response bindings(StubServer.Request request) throws Exception {
        String uid = request.query.get("uid");
        Map<String, Map<Integer, String>> devices = uid != null ? mByUid.get(uid) : mByDevice;
        String device = request.query.get("device_id");
        JSONObject data = new JSONObject();
        if (devices != null) {
            for (Map.Entry<String, Map<Integer, String>> entry : devices.entrySet()) {
                if (device == null || device.equals(entry.getKey())) {
                    data.put(entry.getKey(), new JSONObject(tokensOf(entry.getValue())));
                }
            }
        }
        return StubServer.Response.envelope(0, "", data);
    }

    private static StubServer.Response send(StubServer.Request request) throws Exception {
        JSONObject body = request.json();
        LubanConnServer conn = LubanConnServer.start();
        long uid = body.optLong("uid");
        int clients = 0;
        for (LubanConnServer.Client client : conn.loggedIn()) {
            clients += client.uid == uid ? 1 : 0;
        }
        if (clients == 0 || !body.has("message")) {
            return StubServer.Response.envelope(404, "no logged-in client of uid " + uid + " or no message", null);
        }
        conn.push(uid, body.getJSONObject("message"));
        return StubServer.Response.envelope(0, "", new JSONObject().put("clients", clients));
    }

    private static Map<String, String> tokensOf(Map<Integer, String> tokens) {
        Map<String, String> named = new TreeMap<>();
        for (Map.Entry<Integer, String> entry : tokens.entrySet()) {
            named.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return named;
    }

    /** The tokens bound to a uid on a device (push type -> token), for a run to read back. */
    public synchronized Map<Integer, String> tokens(String uid, String device) {
        Map<String, Map<Integer, String>> devices = uid != null ? mByUid.get(uid) : mByDevice;
        Map<Integer, String> tokens = devices == null ? null : devices.get(device);
        return tokens == null ? new TreeMap<>() : new TreeMap<>(tokens);
    }
}
