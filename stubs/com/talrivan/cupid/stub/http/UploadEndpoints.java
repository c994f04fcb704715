package com.talrivan.cupid.stub.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the upload server and the log-fetch server that inke_uploader and inke_log_uploader reach
 * (in-memory state):
 * <ul>
 * <li>POST {@link #TOKEN} {"resource":[{type, length, md5 (Base64 of the MD5), task, opt}]}: for each resource a
 * PUT url, the url the file will be served at (effect_url) and the headers the PUT must carry</li>
 * <li>PUT {@link #FILE}?key=: stores the body when it carries those headers and its length and MD5 are the ones the
 * url was asked for; GET of the same url answers the stored bytes</li>
 * <li>POST {@link #FETCH_STATUS} {"app_name"}: data.status is 1 while a log fetch is asked of the app
 * ({@link #requestLogFetch}), else 0</li>
 * <li>POST {@link #FETCH_RESULT} {"app_name", "result": {"url"}}: the app's fetched log; the fetch is done when the
 * url names a stored file</li>
 * </ul>
 */
public final class UploadEndpoints {
    public static final String TOKEN = "/api/upload/token";
    public static final String FILE = "/api/upload/file";
    public static final String FETCH_STATUS = "/api/log/fetch/status";
    public static final String FETCH_RESULT = "/api/log/fetch/result";
    private static final String CONTENT_TYPE = "application/octet-stream";

    private final Map<String, JSONObject> mAsked = new HashMap<>();
    private final Map<String, byte[]> mFiles = new HashMap<>();
    private final Set<String> mFetchAsked = new HashSet<>();
    private final Map<String, String> mFetched = new HashMap<>();
    private int mCount;

    UploadEndpoints() {
    }

    void install(StubServer server) {
        server.route(TOKEN, this::token);
        server.route(FILE, this::file);
        server.route(FETCH_STATUS, this::fetchStatus);
        server.route(FETCH_RESULT, this::fetchResult);
    }

    /** The server asks the app for its logs: its next status query answers 1. */
    public synchronized void requestLogFetch(String app) {
        mFetchAsked.add(app);
    }

    /** The bytes stored under a file's url, or null. */
    public synchronized byte[] storedFile(String url) {
        String key = StubServer.parseQuery(url.substring(url.indexOf('?') + 1)).get("key");
        return key == null ? null : mFiles.get(key);
    }

    /** The url an app confirmed as its fetched log, or null. */
    public synchronized String fetchedLog(String app) {
        return mFetched.get(app);
    }

    private synchronized StubServer.Response token(StubServer.Request request) throws Exception {
        JSONArray resources = new JSONObject(request.text()).optJSONArray("resource");
        if (resources == null || resources.length() == 0) {
            return StubServer.Response.envelope(400, "no resource", null);
        }
        JSONArray answers = new JSONArray();
        for (int i = 0; i < resources.length(); i++) {
            JSONObject resource = resources.getJSONObject(i);
            String key = (++mCount) + "." + resource.optString("type", "bin");
            mAsked.put(key, resource);
            String url = StubServer.baseUrl() + FILE + "?key=" + key;
            answers.put(new JSONObject().put("method", "PUT").put("url", url).put("effect_url", url)
                    .put("md5", resource.optString("md5"))
                    .put("headers", new JSONObject()
                            .put("Content-Type", new JSONArray().put(CONTENT_TYPE))
                            .put("Content-MD5", new JSONArray().put(resource.optString("md5")))));
        }
        return StubServer.Response.json(200, new JSONObject().put("dm_error", 0).put("error_msg", "")
                .put("response", answers));
    }

    private synchronized StubServer.Response file(StubServer.Request request) throws Exception {
        String key = request.query.get("key");
        if (request.method.equals("GET")) {
            byte[] stored = key == null ? null : mFiles.get(key);
            return stored == null ? text(404, "no file " + key) : new StubServer.Response(200, CONTENT_TYPE, stored);
        }
        JSONObject asked = key == null ? null : mAsked.get(key);
        if (!request.method.equals("PUT") || asked == null) {
            return text(404, "no upload url " + key);
        }
        String md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(request.body));
        if (request.body.length != asked.optLong("length") || !md5.equals(asked.optString("md5"))
                || !md5.equals(request.headers.get("content-md5"))
                || !String.valueOf(request.headers.get("content-type")).startsWith(CONTENT_TYPE)) {
            return text(400, "the file is not the one the url was asked for");
        }
        mAsked.remove(key);
        mFiles.put(key, request.body);
        return new StubServer.Response(200, CONTENT_TYPE, new byte[0]);
    }

    private synchronized StubServer.Response fetchStatus(StubServer.Request request) throws Exception {
        String app = request.json().optString("app_name");
        return StubServer.Response.envelope(0, "", new JSONObject().put("status", mFetchAsked.contains(app) ? 1 : 0));
    }

    private synchronized StubServer.Response fetchResult(StubServer.Request request) throws Exception {
        JSONObject body = request.json();
        String app = body.optString("app_name");
        JSONObject result = body.optJSONObject("result");
        String url = result == null ? "" : result.optString("url");
        if (url.isEmpty() || storedFile(url) == null) {
            return StubServer.Response.envelope(404, "no stored file " + url, null);
        }
        mFetchAsked.remove(app);
        mFetched.put(app, url);
        return StubServer.Response.envelope(0, "", null);
    }

    private static StubServer.Response text(int code, String text) {
        return new StubServer.Response(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
