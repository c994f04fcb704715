/*
 * Bridges a Flutter app to the LuBanComm connection library through the method channel
 * "luban_comm" and three event channels. onMethodCall routes each Dart call to one handler. Most
 * handlers answer their Result directly, while start, stop, sendMessage, subscribe, unsubscribe
 * and syncHistory hand the Result and this plugin to a closure object. resultList, read by
 * hasInvoke and written by addResult, keeps a Result from being answered twice. Event sinks are
 * set when Dart starts listening and are cleared on cancel or detach; incoming connection messages
 * and several replies are posted to the main looper through mHandler.
 */
package com.wellara.luban_comm

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.app.NotificationManagerCompat
import com.wellara.luban.comm.api.LuBanComm
import com.wellara.luban.comm.conn.core.constant.Cmd
import com.wellara.luban.comm.conn.core.msgcenter.MsgObserver
import com.wellara.luban.comm.conn.extend.send.Msg
import com.quavatro.ingkee.logger.IKLog
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.EventChannel.EventSink
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject

class LubanCommPlugin : FlutterPlugin, MethodCallHandler {

    private lateinit var channel: MethodChannel
    /**
     * 管理 result  所有result都由该类的 addResult接口添加进入。
     */
    private val resultList = CopyOnWriteArrayList<WeakReference<Result>>()
    /**
     * This is null before attach and after detach, and the context it points to can be collected.
     * In either case init replies false and configNotificationChannel creates nothing.
     */
    private var appContextRef: WeakReference<Context>? = null
    private var messageReceiveEventChannel: EventChannel? = null
    /**
     * The three sinks are internal so that other classes in this package can push events through
     * them, as the dispatch runnable does with notificationEventSink. Each sink is null whenever
     * Dart has no active listener on its channel.
     */
    internal var messageReceiveEventSink: EventSink? = null
    internal var passThroughEventSink: EventSink? = null
    internal var notificationEventSink: EventSink? = null

    /**
     * Posting through this main-looper handler makes replies and sink events run on the platform
     * thread, which Flutter channels require.
     */
    internal var mHandler = Handler(Looper.getMainLooper())

    /**
     * The context is stored before the channels are created, so it is already available when the
     * first method call arrives.
     */
    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        appContextRef = WeakReference(flutterPluginBinding.applicationContext)
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "luban_comm")
        channel.setMethodCallHandler(this)
        createConnMsgChannel(flutterPluginBinding)
        createNotifyMsgChannel(flutterPluginBinding)
    }

    private fun createNotifyMsgChannel(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        createNotifyMsgChannel(flutterPluginBinding.binaryMessenger)
    }

    /**
     * Two push event channels are set up here. The passthrough channel only tracks its sink. The
     * notification channel also reports its listening state to InkePushManager and delivers
     * messages that were cached while nobody was listening.
     */
    private fun createNotifyMsgChannel(messenger: BinaryMessenger) {
        EventChannel(messenger, "inke_push_channel_passthrough")
                .setStreamHandler(object : EventChannel.StreamHandler {
                    override fun onCancel(arguments: Any?) {
                        passThroughEventSink = null
                    }

                    override fun onListen(arguments: Any?, events: EventSink) {
                        passThroughEventSink = events
                    }

                })
        EventChannel(messenger, "inke_push_channel_notification")
                .setStreamHandler(object : EventChannel.StreamHandler {
                    override fun onCancel(arguments: Any?) {
                        notificationEventSink = null
                        // Marking the channel as not established makes the dispatch runnable skip
                        // messages until Dart listens again.
                        InkePushManager.getInstance().setNotiMsgChannelEstablished(false)
                    }

                    override fun onListen(arguments: Any?, events: EventSink) {
                        InkePushManager.getInstance().setNotiMsgChannelEstablished(true)
                        notificationEventSink = events
                        //将离线消息 发给 flutter 层
                        InkePushManager.getInstance().cacheMsg.apply {
                            // Each cached message is sent as its string form. The cache is then
                            // cleared, so the same messages are not sent again on the next listen.
                            forEach {
                                events.success(it.toString())
                            }
                            clear()
                        }
                    }
                })
        // A listener holding this plugin is registered on every call, so a plugin created through
        // both registration paths would register twice.
        LuBanComm.getInstance().registerPushListener(LubanCommPluginCreateNotifyMsgChannelClosure3(this))
    }

    companion object {
        private const val TAG: String = "LubanCommPlugin"

        // Registers the method channel through the Registrar API.
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            // The channel is kept only in a local variable here; the channel field is assigned
            // only in onAttachedToEngine.
            val channel = MethodChannel(registrar.messenger(), "luban_comm")
            val plugin = LubanCommPlugin()
            plugin.appContextRef = WeakReference(registrar.context().applicationContext)
            channel.setMethodCallHandler(plugin)
            plugin.createConnMsgChannel(registrar.messenger())
            plugin.createNotifyMsgChannel(registrar.messenger())


        }
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        when (call.method) {
            "init" -> {
                init(result)
            }
            "refreshConfigUrl" -> {
                refreshConfigUrl(call, result)
            }
            "config" -> {
                config(call, result)
            }
            "isAvailable" -> {
                isAvailable(call, result)
            }
            "start" -> {
                start(call, result)
            }
            "stop" -> {
                stop(call, result)
            }
            "sendMessage" -> {
                sendMessage(call, result)
            }
            "subscribe" -> {
                subscribe(call, result)
            }
            "unsubscribe" -> {
                unsubscribe(call, result)
            }
            "syncHistory" -> {
                syncHistory(call, result)
            }
            "clearCache" -> {
                clearCache(call, result)
            }
            "refreshAtomInfo" -> {
                refreshAtomInfo(call, result)
            }
            "configNotificationChannels" -> {
                configNotificationChannel(call, result)
            }
            else -> {
                // Any method name not listed above is answered with notImplemented.
                result.notImplemented()
            }
        }
    }

    private fun init(result: Result) {
        // `let` is used rather than `?.let`, so a missing or collected context reaches the check
        // as null and the call replies false. Only an Application context initialises the library
        // with DefaultLuBanCommConfig.
        appContextRef?.get().let {
            if (it is Application) {
                LuBanComm.getInstance().init(it, DefaultLuBanCommConfig())
                result.success(true)
            } else result.success(false)
        }

    }

    private fun isAvailable(call: MethodCall, result: Result): Unit {
        // The availability flag is read synchronously and returned as a Boolean.
        if (!hasInvoke(result)) {
            val isAvailable = LuBanComm.getInstance().isAvailable()
            result.success(isAvailable)
            addResult(result)
        }
    }

    private fun refreshConfigUrl(call: MethodCall, result: Result): Unit {
        // The reply is true only when configUrl is present and non-empty. Missing arguments, a
        // null value or an empty string all reply false without calling the library.
        if (call.arguments == null) {
            if (!hasInvoke(result)) {
                result.success(false)
                addResult(result)
            }
        } else {
            val configUrl = call.argument<String>("configUrl")
            if (!TextUtils.isEmpty(configUrl)) {
                LuBanComm.getInstance().refreshConfigUrl(configUrl)
                if (!hasInvoke(result)) {
                    result.success(true)
                    addResult(result)
                }
            } else {
                if (!hasInvoke(result)) {
                    result.success(false)
                    addResult(result)
                }
            }

        }
    }


    private fun config(call: MethodCall, result: Result) {
        // Replies with an empty string and configures nothing.
        if (!hasInvoke(result)) {
            addResult(result)
            result.success("");
        }

    }


    private fun start(call: MethodCall, result: Result) {
        if (call.arguments == null) {
            // Error replies are posted to the main looper. The reply is the string of
            // generateJson(-1, message, null), for example {"errcode":-1,"message":...}, with no
            // responseMap key.
            mHandler.post {
                if (!hasInvoke(result)) {
                    val json = generateJson(-1, "参数不能为空", null)
                    result.success(json.toString())
                    addResult(result)
                }
            }
        } else {
            val argument = call.argument<String>("uid")
            if (argument != null) {
                // The uid arrives as a string and is parsed to Long. The closure receives this
                // plugin and the result and answers later.
                LuBanComm.getInstance().start(argument.toLong(), LubanCommPluginStartClosure(this, result))
            } else {
                mHandler.post {
                    if (!hasInvoke(result)) {
                        val json = generateJson(-1, "uid 不合法", null)
                        result.success(json.toString())
                        addResult(result)
                    }
                }

            }
        }
    }

    private fun stop(call: MethodCall, result: Result) {
        // unbindpush defaults to false when the arguments or the key are missing. A value that is
        // present must be a Boolean for the cast to succeed.
        var unbindpush = false
        if (call.arguments != null) {
            if (call.argument<Any>("unbindpush") != null) {
                unbindpush = call.argument<Any>("unbindpush")!! as Boolean
            }
        }

        LuBanComm.getInstance().stop(unbindpush, LubanCommPluginStopClosure(this, result))
    }

    private fun sendMessage(call: MethodCall, result: Result) {
        if (call.arguments != null) {
            val request = call.argument<Map<*, *>>("messageMap")
            val body = org.json.JSONObject(request)
            // messageMap becomes the JSON body of a Cmd.COMMON message. The message allows up to 3
            // retries, a 5-second timeout and at least 1 second between retries, and the closure
            // answers the result.
            val msg: Msg = Msg.newMsg(Cmd.COMMON, body)
                    .setMaxRetryTimes(3)
                    .setTimeoutInSec(5)
                    .setMinRetryIntervalInSec(1)
                    .setCallback(LubanCommPluginSendMessageMsgClosure(this, result))
                    .build()
            LuBanComm.getInstance().send(msg)
        } else {
            // Missing arguments are answered with error code "-1" right away, without going
            // through hasInvoke.
            result.error("-1", "参数为空", null)
        }
    }


    private fun subscribe(call: MethodCall, result: Result) {
        // The catch covers both argument reading and the subscribe call, and it only logs.
        try {
            if (call.arguments == null) {
                if (!hasInvoke(result)) {
                    addResult(result)
                    val resp = generateJson(-1, "参数不能为空", null)
                    result.success(resp.toString())
                }
            } else {
                val arguments = call.argument<String>("subscribeId")
                if (TextUtils.isEmpty(arguments)) {
                    if (!hasInvoke(result)) {
                        addResult(result)
                        val resp = generateJson(-1, "subscribeId 不合法", null)
                        result.success(resp.toString())
                    }

                } else {
                    LuBanComm.getInstance().subscribe(arguments, LubanCommPluginSubscribeClosure(this, result))
                }
            }
        }catch (e:Exception){
            IKLog.e("LubanCommPlugin-subscribe", e.printStackTrace())
        }


    }

    /**
     * Uses the same validation and replies as subscribe, but without the try/catch.
     */
    private fun unsubscribe(call: MethodCall, result: Result) {
        if (call.arguments == null) {
            if (!hasInvoke(result)) {
                addResult(result)
                val resp = generateJson(-1, "参数不能为空", null)
                result.success(resp.toString())
            }

        } else {
            val arguments = call.argument<String>("subscribeId")
            if (TextUtils.isEmpty(arguments)) {
                if (!hasInvoke(result)) {
                    addResult(result)
                    val resp = generateJson(-1, "subscribeId 不合法", null)
                    result.success(resp.toString())
                }

            } else {
                LuBanComm.getInstance().unsubscribe(arguments, LubanCommPluginUnsubscribeClosure(this, result))
            }
        }
    }

    private fun refreshAtomInfo(call: MethodCall, result: Result) {
        // The refresh is triggered before the reply, and the reply is always an empty string.
        LuBanComm.getInstance().refreshAtomInfo()
        if (!hasInvoke(result)) {
            addResult(result)
            result.success("");
        }
    }

    /**
     * Validates subscribeId like subscribe. A valid id starts a history sync whose closure answers
     * the result.
     */
    private fun syncHistory(call: MethodCall, result: Result) {
        if (call.arguments == null) {
            if (!hasInvoke(result)) {
                addResult(result)
                val resp = generateJson(-1, "参数不能为空", null)
                result.success(resp.toString())
            }
        } else {
            val subscribeId = call.argument<String>("subscribeId")
            if (TextUtils.isEmpty(subscribeId)) {
                if (!hasInvoke(result)) {
                    addResult(result)
                    val resp = generateJson(-1, "subscribeId 不合法", null)
                    result.success(resp.toString())
                }
            } else {
                LuBanComm.getInstance().syncHistoryMsg(subscribeId, LubanCommPluginSyncHistoryClosure(this, result));
            }
        }
    }

    /**
     * Scans the whole list and compares the Result by equality against each live referent. It
     * returns true if any entry matches. A cleared entry yields null, which never equals the
     * non-null result.
     */
    internal fun hasInvoke(result: Result): Boolean {
        var sRet = false
        for (item in resultList) {
            if (result == item.get()) {
                sRet = true
            }
        }
        return sRet
    }

    internal fun addResult(result: Result): Unit {
        resultList.add(WeakReference(result))
    }


    /**
     * org.json's put removes the key when the value is null. For example, generateJson(-1, "m",
     * null) gives {"errcode":-1,"message":"m"} with no responseMap, and a null errCode drops
     * errcode as well.
     */
    internal fun generateJson(errCode: Int?, message: String?, obj: JSONObject?): JSONObject {
        val json = JSONObject();
        json.put("errcode", errCode)
        json.put("message", message)
        json.put("responseMap", obj)
        return json
    }


    /**
     * Marks the notification channel as not established and drops every sink and the context.
     * After this, pushed events have nowhere to go, and handlers that need the context do nothing.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        InkePushManager.getInstance().setNotiMsgChannelEstablished(false)
        channel.setMethodCallHandler(null)
        messageReceiveEventSink = null
        notificationEventSink = null
        passThroughEventSink = null
        appContextRef = null
    }

    /**
     * Notification channels exist only from Android 8.0 (API 26), so on older versions nothing
     * happens.
     */
    private fun createNotificationChannel(context: Context, groupId: String, groupName: String, channelId: String, channelName: String, importance: Int) {
        // 只在android 8.0+使用
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return
        }
        // Each empty field is logged and returns before anything is created, so an invalid entry
        // never leaves a group behind without its channel.
        if (groupId.isEmpty()) {
            IKLog.e(TAG, "参数内容错误, groupId参数内容为null")
            return
        }
        if (groupName.isEmpty()) {
            IKLog.e(TAG, "参数内容错误, groupName参数内容为null")
            return
        }
        if (channelId.isEmpty()) {
            IKLog.e(TAG, "参数内容错误, channelId参数内容为null")
            return
        }
        if (channelName.isEmpty()) {
            IKLog.e(TAG, "参数内容错误, channelName参数内容为null")
            return
        }

        val notificationManager = NotificationManagerCompat.from(context)
        // The group is created first, so the group id assigned to the channel names a group that
        // is already registered.
        val group = NotificationChannelGroup(groupId, groupName)
        notificationManager.createNotificationChannelGroup(group)

        val channel = NotificationChannel(channelId, channelName, importance)
        channel.group = groupId

        notificationManager.createNotificationChannel(channel)
    }

    @Suppress("UNCHECKED_CAST")
    private fun configNotificationChannel(call: MethodCall, result: Result) {
        call.argument<List<Any>>("channels")?.forEach {
            if (it !is Map<*, *>) return@forEach

            val map = it as Map<String, Any?>
            // A missing or null string field becomes "", which createNotificationChannel then
            // rejects with a log message.
            val pushNotificationChannelGroupId = map["groupId"] as String? ?: ""
            val pushNotificationChannelGroupName = map["groupName"] as String? ?: ""
            val pushNotificationChannelId = map["channelId"] as String? ?: ""
            val pushNotificationChannelName = map["channelName"] as String? ?: ""
            // A missing importance falls back to IMPORTANCE_DEFAULT. A value that is present must
            // be an Int.
            var importance = map["importance"] as Int? ?: NotificationManagerCompat.IMPORTANCE_DEFAULT
            // importance 6 映射为 -1000
            if (importance == 6) importance = -1000

            // Without a live context the entry is skipped silently.
            getContext()?.let { context ->
                createNotificationChannel(context, pushNotificationChannelGroupId, pushNotificationChannelGroupName,
                        pushNotificationChannelId, pushNotificationChannelName, importance)
            }
        }
        // The reply is always an empty string, even when channels is missing or every entry was
        // skipped.
        result.success("");
    }

    private fun clearCache(call: MethodCall, result: Result) {
        // The cache is cleared and true is returned without any check.
        LuBanComm.getInstance().clearCache()
        result.success(true)
    }
    private fun getContext(): Context? {
        return appContextRef?.get()
    }

    private fun createConnMsgChannel(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        createConnMsgChannel(flutterPluginBinding.binaryMessenger)
    }

    private fun createConnMsgChannel(messenger: BinaryMessenger) {
        // Incoming connection messages are forwarded to Dart only while this channel has a
        // listener.
        messageReceiveEventChannel = EventChannel(messenger, "inke_connection_receive_message_channel")
        messageReceiveEventChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onCancel(arguments: Any?) {
                messageReceiveEventSink = null
            }

            override fun onListen(arguments: Any?, events: EventSink) {
                messageReceiveEventSink = events
            }

        })
        // A new observer is added on every call to this method.
        LuBanComm.getInstance().addMsgListener(object : MsgObserver {
            override fun onNewMsg(msg: JSONObject) {
                // The sink is read when the posted block runs, so a message that arrives after
                // Dart cancels is dropped.
                mHandler.post {
                    messageReceiveEventSink?.success(msg.toString())
                }
            }

        })
    }

}
