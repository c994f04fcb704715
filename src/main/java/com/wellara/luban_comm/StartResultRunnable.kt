/*
 * Replies to the start call's MethodChannel result with generateJson(code, msg, rsp) as text,
 * skips the reply when plugin.hasInvoke reports the result, and records it through addResult
 * afterwards.
 */
package com.wellara.luban_comm

import org.json.JSONObject

class StartResultRunnable(
    val callback: LubanCommPluginStartClosure,
    private val code:Int,
    private val msg:String?,
    private val rsp:JSONObject?
) : Runnable {
    override fun run() {
        if (!callback.plugin.hasInvoke(callback.result)) {
            val json =
                callback.plugin.generateJson(code, msg, rsp)
            callback.result.success(json.toString())
            callback.plugin.addResult(callback.result)
        }
    }
}
