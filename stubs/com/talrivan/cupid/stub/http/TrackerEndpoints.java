package com.talrivan.cupid.stub.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Stands in for the tracker's upload server (in-memory state):
 * <ul>
 * <li>POST {@link #UPLOAD}: the body is gzip of events, one JSON object a line (com.quavatro.ingkee.tracker's
 * send strategies); each event is kept with the query parameters of its request (the atom parameters,
 * md_priority) under "query"</li>
 * <li>GET {@link #EVENTS}: the events kept so far, in the order they came, under data.events</li>
 * </ul>
 * A body that is not gzip or holds a line that is not a JSON object answers dm_error 400 and keeps nothing.
 */
public final class TrackerEndpoints {
    public static final String UPLOAD = "/api/v1/tracker/upload";
    public static final String EVENTS = "/api/v1/tracker/events";

    private static final List<JSONObject> sEvents = new ArrayList<>();

    static void install(StubServer server) {
        server.serviceInfo.put("CLIENT_LOG_UPLOAD", UPLOAD);
        server.route(UPLOAD, request -> {
            List<JSONObject> events = new ArrayList<>();
            try {
                String text = new String(StubServer.readAll(new GZIPInputStream(new ByteArrayInputStream(request.body))),
                        StandardCharsets.UTF_8);
                for (String line : text.split("\n")) {
                    if (!line.trim().isEmpty()) {
                        events.add(new JSONObject(line).put("query", new JSONObject(request.query)));
                    }
                }
            } catch (IOException | org.json.JSONException e) {
                return StubServer.Response.envelope(400, "bad tracker data: " + e.getMessage(), null);
            }
            synchronized (sEvents) {
                sEvents.addAll(events);
            }
            return StubServer.Response.envelope(0, "", new JSONObject().put("count", events.size()));
        });
        server.route(EVENTS, request -> StubServer.Response.envelope(0, "", new JSONObject().put("events",
                new JSONArray(events()))));
    }

    /** The events kept so far. */
    public static List<JSONObject> events() {
        synchronized (sEvents) {
            return new ArrayList<>(sEvents);
        }
    }
}
