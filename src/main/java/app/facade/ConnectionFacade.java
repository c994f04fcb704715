/*
 * Static entry points that pass connection work to the InKeConnFacade singleton. They start or
 * stop its launcher for a user id, manage topic subscriptions and history sync, send JSON payloads
 * as Message2 commands, and attach or detach message listeners. No state is kept here, so every
 * result comes from the singleton.
 */
package app.facade;

import android.text.TextUtils;

import com.wellara.facade.InKeConnFacade;

import app.conn.constant.CommandIds;
import app.msg.ImMessageListener;
import net.welnezo.UInt64;
import lib.conn.core.ext.message.Message2;
import com.wellara.luban.comm.conn.extend.send.MsgCallback;

import org.json.JSONObject;

public class ConnectionFacade {

    public static void connectUser(long uid) {
        InKeConnFacade.getInstance().getLauncher().start(UInt64.valueOf(uid));
    }

    /**
     * 订阅
     * @param topic 频道号
     * @return 是否订阅成功
     */
    public static boolean subscribe(String topic) {
        // A null or empty topic returns false here and never reaches the singleton.
        if (TextUtils.isEmpty(topic)) {
            return false;
        }

        return InKeConnFacade.getInstance().subscribe(topic);
    }

    /**
     * Unlike subscribe and unsubscribe, this method has no empty-topic guard, so the topic is
     * passed on as given.
     */
    public static void syncHistory(String topic) {
        InKeConnFacade.getInstance().syncHistoryMsg(topic);
    }

    public static void unsubscribe(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        InKeConnFacade.getInstance().unSubscribe(topic);
    }

    public static void disconnect() {
        InKeConnFacade.getInstance().getLauncher().stop();
    }

    public static void sendMessage(JSONObject cryptoData, MsgCallback callback) {
        // Each send uses the SEND_DATA command id. It asks for a response, allows 3 retries, and
        // sets timeout 5 and priority 1 before the caller's callback is attached.
        Message2.Builder builder = Message2.newBuilder(CommandIds.SEND_DATA, cryptoData);
        builder.needResponse(true);
        builder.retryCount(3);
        builder.timeout(5);
        builder.priority(1);
        builder.callback(callback);

        Message2 message = builder.build();
        InKeConnFacade.getInstance().send(message);
    }

    public static void registerObserver(String topic, String channelId, ImMessageListener listener) {
        InKeConnFacade.getInstance().registerMsgObserver(topic, channelId, listener);
    }

    /**
     * The listener is removed by reference alone, with no topic or channel id.
     */
    public static void unregisterObserver(ImMessageListener listener) {
        InKeConnFacade.getInstance().unRegisterMsgObserver(listener);
    }
}
