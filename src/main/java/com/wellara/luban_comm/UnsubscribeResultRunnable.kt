/*
 * Sends the unsubscribe outcome back as generateJson(code, msg, rsp) text whenever
 * plugin.hasInvoke does not report the result.
 */
package com.wellara.luban_comm

import org.json.JSONObject

class UnsubscribeResultRunnable(
    val callback: LubanCommPluginUnsubscribeClosure,
    val code:Int,
    val msg:String?,
    val rsp:JSONObject?
) : Runnable {
    override fun run() {
        if (!callback.plugin.hasInvoke(callback.result)) {
            // Unlike the send and start runnables, this one records the result with addResult
            // before calling success.
            callback.plugin.addResult(callback.result)
            val json =
                callback.plugin.generateJson(code, msg, rsp)
            callback.result.success(json.toString())
        }
    }
}
