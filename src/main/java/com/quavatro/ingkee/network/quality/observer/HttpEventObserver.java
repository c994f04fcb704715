/*
 * Observer for the stages of one HTTP call. Its callbacks are named and typed like OkHttp's
 * EventListener events, and each has an empty default, so an implementer overrides only the stages
 * it needs. Factory lets an implementation give each Call its own observer.
 */
package com.quavatro.ingkee.network.quality.observer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 监听Http请求过程中的各个阶段
 */
public interface HttpEventObserver {

    /**
     * Receives the Call being observed; whether a fresh or shared observer comes back is up to the
     * implementation.
     */
    interface Factory {
        HttpEventObserver create(Call call);
    }

    default void callStart(Call call) {
    }

    default void dnsStart(Call call, String domainName) {
    }

    default void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
    }

    default void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
    }

    default void secureConnectStart(Call call) {
    }

    default void secureConnectEnd(Call call, Handshake handshake) {
    }

    default void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
    }

    /**
     * Carries the protocol and the IOException that ended this connection attempt.
     */
    default void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
    }

    default void connectionAcquired(Call call, Connection connection) {
    }

    default void connectionReleased(Call call, Connection connection) {
    }

    default void requestHeadersStart(Call call) {
    }

    default void requestHeadersEnd(Call call, Request request) {
    }

    default void requestBodyStart(Call call) {
    }

    default void requestBodyEnd(Call call, long byteCount) {
    }

    default void responseHeadersStart(Call call) {
    }

    default void responseHeadersEnd(Call call, Response response) {
    }

    default void responseBodyStart(Call call) {
    }

    default void responseBodyEnd(Call call, long byteCount) {
    }

    /**
     * Receives the IOException that ended the call.
     */
    default void callFailed(Call call, IOException ioe) {
    }

    default void callEnd(Call call) {
    }

}
