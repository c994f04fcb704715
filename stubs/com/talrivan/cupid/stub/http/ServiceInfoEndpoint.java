package com.talrivan.cupid.stub.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for the service-info server: the directory key -> URL (paths relative to the service-info host).
 * GET {@link #PATH}?md5=... answers the directory and its md5; when the md5 asked with is the current one, the
 * server list is left empty (the client has it). Areas add their keys with {@link #put}.
 */
public final class ServiceInfoEndpoint implements StubServer.Endpoint {
    public static final String PATH = "/api/v2/base/serviceinfo/info";

    private final Map<String, String> mDirectory = new TreeMap<>();

    ServiceInfoEndpoint() {
        put("SERVICE_INFO_V2", PATH);
    }

    public synchronized void put(String key, String url) {
        mDirectory.put(key, url);
    }

    public synchronized String md5() throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : mDirectory.entrySet()) {
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Override
    public synchronized StubServer.Response handle(StubServer.Request request) throws Exception {
        String md5 = md5();
        JSONArray servers = new JSONArray();
        if (!md5.equals(request.query.get("md5"))) {
            for (Map.Entry<String, String> entry : mDirectory.entrySet()) {
                servers.put(new JSONObject().put("key", entry.getKey()).put("url", entry.getValue()));
            }
        }
        return StubServer.Response.envelope(0, "", new JSONObject().put("md5", md5).put("server", servers));
    }
}
