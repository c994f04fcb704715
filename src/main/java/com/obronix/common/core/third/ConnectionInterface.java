/*
 * Abstracts the long-lived connection used by the common service: lifecycle, state and message
 * observers, topic subscription and sending. ThirdLibFactory holds the implementation in use.
 */
package com.obronix.common.core.third;

import android.app.Application;

import app.net.protocol.ChannelListener;
import app.msg.ImMessageListener;
import com.wellara.luban.comm.conn.extend.send.MsgCallback;

import org.json.JSONObject;

public interface ConnectionInterface {


    void init(Application context, long connectionSession, String serviceUrl, ChannelListener channelListener);

    void unRegisterConnStateObserver(ChannelListener channelListener);

    void registerConnStateObserver(ChannelListener channelListener);

    void registerMsgDataCenterObserver(ImMessageListener messageListener);

    void unregisterMsgDataCenterObserver(ImMessageListener messageListener);

    void start(long uid);

    void stop();

    void subscribe(String type);

    void unsubscribe(String type);

    void syncHistoryMsg(String type);

    void send(JSONObject jsonObject);

    /**
     * When careMsgCode is true, the default implementation turns a reply whose nested b object has
     * a nonzero err into an onFail call.
     */
    void send(JSONObject jsonObject, MsgCallback messageCallback,boolean careMsgCode);

    /**
     * Sends with a callback as given; the default implementation routes the three-argument send
     * through this method.
     */
    void sendCallbackImpl(JSONObject jsonObject, MsgCallback messageCallback);

    boolean isAvailable();

    void clearCache();

    void startRefreshConfig();

    void registerMsgDataCenterObserver(String topic, String uid, ImMessageListener messageListener);

    void setConnRefreshConfigData(Application context,String appKey, int connectionSession, String serviceUrl, ChannelListener channelListener);

}
