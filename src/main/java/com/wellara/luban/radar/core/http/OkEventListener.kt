/*
 * Times each phase of one OkHttp call and writes the durations into the shared metricModel. Each
 * start callback stores a wall-clock timestamp, and the matching end callback subtracts it and
 * writes the difference into metricModel. The connect figure depends on OkHttp reporting the TLS
 * events between connectStart and connectEnd, so the handshake time is already set when the
 * connect span is closed. All timestamps are plain instance fields with no locking, so one
 * instance should follow a single call; events from two calls would overwrite each other's start
 * times.
 */
package com.wellara.luban.radar.core.http

import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy

import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * metricModel is written in place as events arrive, so the caller reads the results from the same
 * object once the call has ended.
 */
class OkEventListener(val metricModel: HttpMetricsEntity): EventListener() {

    private var callStartTime: Long = 0
    private var callEndTime: Long = 0
    private var callFailedTime: Long = 0

    private var dnsStartTime: Long = 0
    private var dnsEndTime: Long = 0
    private var connectStartTime: Long = 0
    private var connectEndTime: Long = 0
    private var connectFailedTime: Long = 0

    private var secureConnectStartTime: Long = 0
    private var secureConnectEndTime: Long = 0


    private var requestHeadersStartTime: Long = 0
    private var requestHeadersEndTime: Long = 0
    private var requestBodyStartTime: Long = 0
    private var requestBodyEndTime: Long = 0

    private var responseHeadersStartTime: Long = 0
    private var responseHeadersEndTime: Long = 0
    private var responseBodyStartTime: Long = 0
    private var responseBodyEndTime: Long = 0

    private var connectionAcquiredTime: Long = 0
    private var connectionReleasedTime: Long = 0

    override fun callStart(call: Call) {
        super.callStart(call)
        callStartTime = System.currentTimeMillis()
    }

    override fun dnsStart(call: Call, domainName: String) {
        super.dnsStart(call, domainName)
        dnsStartTime = System.currentTimeMillis()
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>?) {
        super.dnsEnd(call, domainName, inetAddressList)
        dnsEndTime = System.currentTimeMillis()
        // For example, dnsStart at 1000 ms and dnsEnd at 1030 ms give dns_cost = 30.
        metricModel.dns_cost = (dnsEndTime - dnsStartTime)
        // Keeps only the first resolved address, and stores an empty string when the list is null
        // or empty.
        metricModel.address = inetAddressList?.firstOrNull()?.hostAddress ?: ""
    }

    override fun connectStart(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy) {
        super.connectStart(call, inetSocketAddress, proxy)
        connectStartTime = System.currentTimeMillis()
    }

    override fun secureConnectStart(call: Call) {
        super.secureConnectStart(call)
        secureConnectStartTime = System.currentTimeMillis()
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        super.secureConnectEnd(call, handshake)
        secureConnectEndTime = System.currentTimeMillis()
        // The handshake time must be set here, before connectEnd, because connectEnd subtracts it.
        metricModel.ssl_handshake_cost = secureConnectEndTime - secureConnectStartTime
    }

    override fun connectEnd(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?, protocol: Protocol?) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol)
        connectEndTime = System.currentTimeMillis()
        // The connect span includes the TLS handshake, so it is removed to leave only the TCP
        // part. For example, connectStart 100, secureConnectStart 140, secureConnectEnd 220 and
        // connectEnd 225 give ssl 80 and tcp 125 - 80 = 45. For plain HTTP, whatever value
        // ssl_handshake_cost already holds is subtracted.
        metricModel.tcp_connect_cost = (connectEndTime - connectStartTime - metricModel.ssl_handshake_cost)
    }

    override fun connectFailed(call: Call, inetSocketAddress: InetSocketAddress, proxy: Proxy?, protocol: Protocol?, ioe: IOException?) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe)
        // Only the time is stored. If OkHttp tries another route, connectStart runs again and
        // resets the connect start time.
        connectFailedTime = System.currentTimeMillis()
    }


    override fun requestHeadersStart(call: Call) {
        super.requestHeadersStart(call)
        requestHeadersStartTime = System.currentTimeMillis()
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        super.requestHeadersEnd(call, request)
        requestHeadersEndTime = System.currentTimeMillis()
        metricModel.http_wrote_head_cost = (requestHeadersEndTime - requestHeadersStartTime)
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        super.connectionAcquired(call, connection)
        connectionAcquiredTime = System.currentTimeMillis()
    }

    override fun requestBodyStart(call: Call) {
        super.requestBodyStart(call)
        requestBodyStartTime = System.currentTimeMillis()
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        super.requestBodyEnd(call, byteCount)
        requestBodyEndTime = System.currentTimeMillis()
        // These body events only fire when the request has a body, so without a body both fields
        // keep their earlier values.
        metricModel.http_wrote_requst_cost = requestBodyEndTime - requestBodyStartTime
        metricModel.body_size = byteCount
    }

    override fun responseHeadersStart(call: Call) {
        super.responseHeadersStart(call)
        responseHeadersStartTime = System.currentTimeMillis()
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        super.responseHeadersEnd(call, response)
        responseHeadersEndTime = System.currentTimeMillis()
    }

    override fun responseBodyStart(call: Call) {
        super.responseBodyStart(call)
        responseBodyStartTime = System.currentTimeMillis()
        // Measured from the end of the request body write to the first response body byte. For
        // example, a body written by 500 ms and a body started at 620 ms give 120.
        metricModel.http_first_rsp_cost = (responseBodyStartTime - requestBodyEndTime)
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        super.responseBodyEnd(call, byteCount)
        responseBodyEndTime = System.currentTimeMillis()
        metricModel.http_read_body_cost = (responseBodyEndTime - responseBodyStartTime)
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        super.connectionReleased(call, connection)
        connectionReleasedTime = System.currentTimeMillis()
    }

    override fun callEnd(call: Call) {
        super.callEnd(call)
        callEndTime = System.currentTimeMillis()
        // OkHttp ends a call with either callEnd or callFailed, so only one of the two total-time
        // writes runs for a given call.
        metricModel.http_request_cost = (callEndTime - callStartTime)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        super.callFailed(call, ioe)
        callFailedTime = System.currentTimeMillis()
        // On failure, the total runs from call start to the failure time.
        metricModel.http_request_cost = (callFailedTime - callStartTime)
    }
}
