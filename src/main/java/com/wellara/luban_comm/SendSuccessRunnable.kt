/*
 * Runs from plugin.mHandler and replies to a successful send with generateJson(0, "", rsp) as
 * text, unless plugin.hasInvoke already reports this result.
 */
package com.wellara.luban_comm

import org.json.JSONObject

class SendSuccessRunnable(
    val callback: LubanCommPluginSendMessageMsgClosure,
    val rsp: JSONObject?
) : Runnable {
    override fun run() {
        if (!callback.plugin.hasInvoke(callback.result)) {
            val json =
                callback.plugin.generateJson(0, "", rsp)
            callback.result.success(json.toString())
            callback.plugin.addResult(callback.result)
        }
    }
}
