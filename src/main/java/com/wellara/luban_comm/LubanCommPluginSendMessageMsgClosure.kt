/*
 * Receives the connection result of a send and posts it to plugin.mHandler, where a runnable
 * answers the Flutter MethodChannel result held here.
 */
package com.wellara.luban_comm

import com.wellara.luban.comm.api.ConnCallback

import io.flutter.plugin.common.MethodChannel

import org.json.JSONObject

class LubanCommPluginSendMessageMsgClosure(
    val plugin: LubanCommPlugin,
    val result: MethodChannel.Result
) : ConnCallback {
    override fun onResponse(code: Int, msg: String?, rsp: JSONObject?) {
        // Only code 0 counts as success and drops msg; any other code passes code, msg and rsp to
        // SendErrorRunnable.
        if (code == 0) {
            plugin.mHandler.post(
                SendSuccessRunnable(
                    this,
                    rsp
                )
            )
        } else {
            plugin.mHandler.post(
                SendErrorRunnable(
                    this,
                    code,
                    msg,
                    rsp
                )
            )
        }
    }

}
