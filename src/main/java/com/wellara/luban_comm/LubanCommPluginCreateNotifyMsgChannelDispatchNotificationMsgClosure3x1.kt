/*
 * Forwards one notification message as a JSON string to the plugin's notification sink, only when
 * the channel is marked established and the sink exists.
 */
package com.wellara.luban_comm

import org.json.JSONObject

internal class LubanCommPluginCreateNotifyMsgChannelDispatchNotificationMsgClosure3x1(val pushListener: LubanCommPluginCreateNotifyMsgChannelClosure3, val msg: JSONObject) : Runnable {
    override fun run() {
        //flutter 层初始化
        if (InkePushManager.getInstance().isNotiMsgChannelEstablished && pushListener.plugin.notificationEventSink != null) {
            pushListener.plugin.notificationEventSink!!.success(msg.toString())
        }
    }
}
