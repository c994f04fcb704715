/*
 * Stand-in for the traceroute JNI library (libtraceroute, not served; a native library cannot run on the JVM host).
 * A plain stand-in: traceRoute(args) resolves the target named in the tracert arguments and reports it as the
 * one hop it can see, through the callbacks set with setCallback; an unknown host fails.
 */
package com.wellara.luban.traceroute

import java.net.InetAddress

class TraceRouteResult(val code: Int, val message: String)

class SimpleTraceRouteCallback {
    internal var onSuccess: (TraceRouteResult) -> Unit = {}
    internal var onFailed: (Int, String) -> Unit = { _, _ -> }
    internal var onUpdate: (String) -> Unit = {}

    fun success(block: (TraceRouteResult) -> Unit) {
        onSuccess = block
    }

    fun failed(block: (Int, String) -> Unit) {
        onFailed = block
    }

    fun update(block: (String) -> Unit) {
        onUpdate = block
    }
}

object TraceRoute {
    @Volatile
    private var callback = SimpleTraceRouteCallback()

    fun setCallback(block: SimpleTraceRouteCallback.() -> Unit) {
        callback = SimpleTraceRouteCallback().apply(block)
    }

    /** args: tracert -m hops -q queries host [packetlen] */
    fun traceRoute(args: Array<String>) {
        val current = callback
        val host = args.getOrNull(5)
        if (host.isNullOrEmpty()) {
            current.onFailed(-1, "no host")
            return
        }
        try {
            val start = System.nanoTime()
            val address = InetAddress.getByName(host)
            val cost = (System.nanoTime() - start) / 1_000_000.0
            val hops = args.getOrNull(2) ?: "30"
            val line = " 1  ${address.hostAddress}  %.3f ms\n".format(cost)
            current.onUpdate(line)
            current.onSuccess(TraceRouteResult(0, "traceroute to $host (${address.hostAddress}), $hops hops max\n$line"))
        } catch (e: Exception) {
            current.onFailed(-2, "unknown host $host: $e")
        }
    }
}
