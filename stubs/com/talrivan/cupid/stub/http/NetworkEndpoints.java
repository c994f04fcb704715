package com.talrivan.cupid.stub.http;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the app's API endpoints that inke_network's requests reach (in-memory state):
 * <ul>
 * <li>GET /api/v1/wallet/balance and POST /api/v1/wallet/deposit: a balance per user, the user named by the
 * X-User header, the amount a query or JSON-body parameter; no user or a bad amount answers a dm_error</li>
 * <li>/api/v1/echo: the method, query, headers and body the server got</li>
 * <li>/api/v1/slow?key=&amp;times=&amp;delay=: the first {@code times} requests of a key wait {@code delay} ms
 * before the answer, which counts the attempts</li>
 * </ul>
 */
final class NetworkEndpoints {
    private static final Map<String, Long> sBalances = new ConcurrentHashMap<>();
    private static final Map<String, Integer> sAttempts = new ConcurrentHashMap<>();

    static void install(StubServer server) {
        server.serviceInfo.put("WALLET_BALANCE", "/api/v1/wallet/balance");
        server.serviceInfo.put("WALLET_DEPOSIT", "/api/v1/wallet/deposit");
        server.route("/api/v1/wallet/balance", request -> wallet(request, 0));
        server.route("/api/v1/wallet/deposit", request -> {
            long amount;
            try {
                amount = Long.parseLong(String.valueOf(request.param("amount")));
            } catch (NumberFormatException e) {
                amount = 0;
            }
            if (amount <= 0) {
                return StubServer.Response.envelope(1001, "amount must be a positive number", null);
            }
            return wallet(request, amount);
        });
        server.route("/api/v1/echo", request -> StubServer.Response.envelope(0, "", new JSONObject()
                .put("method", request.method).put("query", new JSONObject(request.query))
                .put("headers", new JSONObject(request.headers)).put("body", request.text())));
        server.route("/api/v1/slow", request -> {
            String key = request.query.get("key");
            int attempt = sAttempts.merge(key, 1, Integer::sum);
            if (attempt <= Integer.parseInt(request.query.get("times"))) {
                Thread.sleep(Long.parseLong(request.query.get("delay")));
            }
            return StubServer.Response.envelope(0, "", new JSONObject().put("key", key).put("attempts", attempt));
        });
    }

    private static StubServer.Response wallet(StubServer.Request request, long deposit) throws Exception {
        String user = request.headers.get("x-user");
        if (user == null || user.isEmpty()) {
            return StubServer.Response.envelope(401, "no user (X-User header)", null);
        }
        long balance = sBalances.merge(user, deposit, Long::sum);
        return StubServer.Response.envelope(0, "", new JSONObject().put("user", user).put("balance", balance));
    }
}
