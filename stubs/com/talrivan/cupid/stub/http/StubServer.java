package com.talrivan.cupid.stub.http;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's HTTP API servers (not reachable): a small HTTP server on loopback port
 * {@link #PORT} (property stub.http.port, default 18080; the manifest's environment hosts name it), with
 * endpoints that work over in-memory state. {@link #start()} starts it once per JVM and installs every area's
 * endpoints; each area adds its own with {@link #route}. Requests encoded by the client's request obfuscation are
 * decoded before routing and their answers encoded ({@link RequestObfuscation}).
 */
public final class StubServer {
    public static final int PORT = Integer.getInteger("stub.http.port", 18080);
    private static final String KEY = "cupid.stub.http.server";
    private static StubServer sInstance;

    private final Map<String, Endpoint> mRoutes = new ConcurrentHashMap<>();
    public final ServiceInfoEndpoint serviceInfo = new ServiceInfoEndpoint();
    public final UploadEndpoints uploads = new UploadEndpoints();
    public final PushEndpoints push = new PushEndpoints();
    /** Every request as it came on the wire (an encoded one before it is decoded), oldest first. */
    public final List<Request> received = new CopyOnWriteArrayList<>();

    /** An endpoint: answers one request. */
    public interface Endpoint {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        /** Query parameters, decoded; the first value of each name. */
        public final Map<String, String> query;
        /** Headers, names in lower case. */
        public final Map<String, String> headers;
        public final byte[] body;

        public Request(String method, String path, String rawQuery, Map<String, String> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = parseQuery(rawQuery);
            this.headers = headers;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as a JSON object; empty for an empty body. */
        public JSONObject json() throws JSONException {
            return body.length == 0 ? new JSONObject() : new JSONObject(text());
        }

        /** A parameter from the query, else from a JSON body. */
        public String param(String name) throws JSONException {
            String value = query.get(name);
            return value != null ? value : json().has(name) ? json().getString(name) : null;
        }
    }

    public static final class Response {
        public final int code;
        public final String contentType;
        public final byte[] body;

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int code, JSONObject json) {
            return new Response(code, "application/json; charset=utf-8",
                    json.toString().getBytes(StandardCharsets.UTF_8));
        }

        /** The Inke envelope: dm_error, error_msg, and the fields of data. */
        public static Response envelope(int dmError, String errorMsg, JSONObject data) throws JSONException {
            JSONObject json = new JSONObject().put("dm_error", dmError).put("error_msg", errorMsg);
            if (data != null) {
                json.put("data", data);
            }
            return json(200, json);
        }
    }

    /** Starts the server (once per JVM) with every area's endpoints; later calls return it. */
    public static synchronized StubServer start() {
        if (sInstance == null) {
            StubServer server = new StubServer();
            server.install();
            server.listen();
            sInstance = server;
        }
        return sInstance;
    }

    /** The base URL of the server: what the environment's service-info host names. */
    public static String baseUrl() {
        return "http://127.0.0.1:" + PORT;
    }

    private void install() {
        route(ServiceInfoEndpoint.PATH, serviceInfo);
        NetworkEndpoints.install(this);
        ImEndpoints.install(this);
        uploads.install(this);
        PushEndpoints.install(this);
        UserEndpoints.install(this);
        NvwaHttpEndpoints.install(this);
        TrackerEndpoints.install(this);
        com.talrivan.cupid.stub.conn.ConnEndpoints.install(this);
    }

    public void route(String path, Endpoint endpoint) {
        mRoutes.put(path, endpoint);
    }

    /**
     * One server a JVM: Robolectric may load these classes again in another sandbox, so the JDK server object is
     * kept in the system properties and its handler pointed at this instance's routes.
     */
    private void listen() {
        HttpServer server = (HttpServer) System.getProperties().get(KEY);
        try {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 50);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "stub-http");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
                System.getProperties().put(KEY, server);
            } else {
                server.removeContext("/");
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't listen on port " + PORT, e);
        }
        server.createContext("/", this::serve);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Response response;
        try {
            Map<String, String> headers = new LinkedHashMap<>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(Locale.US), header.getValue().get(0));
            }
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(), headers, readAll(exchange.getRequestBody()));
            received.add(request);
            RequestObfuscation.Decoded decoded = RequestObfuscation.decode(request);
            response = dispatch(decoded != null ? decoded.request : request);
            if (decoded != null) {
                response = decoded.encode(response);
            }
        } catch (Exception e) {
            response = new Response(500, "text/plain; charset=utf-8",
                    String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    Response dispatch(Request request) throws Exception {
        Endpoint endpoint = mRoutes.get(request.path);
        if (endpoint == null) {
            return new Response(404, "text/plain; charset=utf-8",
                    ("no endpoint " + request.path).getBytes(StandardCharsets.UTF_8));
        }
        return endpoint.handle(request);
    }

    static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!query.containsKey(name)) {
                query.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return query;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
