/*
 * Listens for push messages and wraps each received or dispatched JSON message in a runnable
 * posted to plugin.mHandler, so it is handled later and not inside the listener callback.
 */
package com.wellara.luban_comm

import android.content.Context

import com.wellara.luban.comm.push.PushListener

import org.json.JSONObject

class LubanCommPluginCreateNotifyMsgChannelClosure3(val plugin: LubanCommPlugin) : PushListener {
    override fun onReceive(context: Context, channelType: Int, msg: JSONObject) {
        plugin.mHandler.post(LubanCommPluginCreateNotifyMsgChannelOnReceiveClosure3x1(this, msg))
    }

    override fun onNotification(context: Context, channelType: Int, link: String) {}

    override fun dispatchNotificationMsg(
        context: Context,
        channelType: Int,
        msg: JSONObject
    ): Boolean {
        plugin.mHandler.post(LubanCommPluginCreateNotifyMsgChannelDispatchNotificationMsgClosure3x1(this, msg))
        // Returns false as soon as the runnable is posted, before that runnable has run.
        return false
    }
}
