package com.talrivan.cupid.stub.http;

/**
 * Stands in for the app's API as nvwahttp's requests reach it: the service-info key of the echo endpoint
 * ({@link NetworkEndpoints}), which answers what it was sent in the envelope.
 */
final class NvwaHttpEndpoints {

    static void install(StubServer server) {
        server.serviceInfo.put("NVWA_HTTP_ECHO", "/api/v1/echo");
    }
}
