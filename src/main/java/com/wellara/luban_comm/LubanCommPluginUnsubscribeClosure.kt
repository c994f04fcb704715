/*
 * Posts every unsubscribe response, success or failure alike, to plugin.mHandler as a runnable
 * that answers the stored MethodChannel result with code, msg and rsp.
 */
package com.wellara.luban_comm

import com.wellara.luban.comm.api.ConnCallback

import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject

class LubanCommPluginUnsubscribeClosure(
    val plugin: LubanCommPlugin,
    val result: MethodChannel.Result
) : ConnCallback {
    override fun onResponse(code: Int, msg: String?, rsp: JSONObject?) {
        plugin.mHandler.post(
            UnsubscribeResultRunnable(
                this,
                code,
                msg,
                rsp
            )
        )
    }
}
