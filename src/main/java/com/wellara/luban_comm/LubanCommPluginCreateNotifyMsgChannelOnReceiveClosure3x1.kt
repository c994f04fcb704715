/*
 * Runnable that forwards one received JSON message, as a string, to the plugin's pass-through
 * event sink.
 */
package com.wellara.luban_comm

import org.json.JSONObject

internal class LubanCommPluginCreateNotifyMsgChannelOnReceiveClosure3x1(val pushListener: LubanCommPluginCreateNotifyMsgChannelClosure3, val msg: JSONObject) : Runnable {
    override fun run() {
        // When the sink is null, the message is dropped without error.
        pushListener.plugin.passThroughEventSink?.success(msg.toString())
    }
}
