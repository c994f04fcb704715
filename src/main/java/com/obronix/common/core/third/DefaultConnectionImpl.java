/*
 * Default ConnectionInterface that looks up NewConnectionService through ServiceLocator on every
 * call and forwards each method to it. Only the three-argument send adds logic. It wraps the
 * caller's callback in a ConnectionInterfaceClosure and sends through sendCallbackImpl, so the
 * error-code check happens before the caller sees the reply. The service is not cached, so
 * whatever ServiceLocator returns at call time is used.
 */
package com.obronix.common.core.third;

import android.app.Application;

import com.obronix.common.newconnection.api.NewConnectionService;

import app.net.protocol.ChannelListener;
import app.msg.ImMessageListener;
import com.wellara.luban.comm.conn.extend.send.MsgCallback;
import app.startup.ServiceLocator;

import org.json.JSONObject;

public class DefaultConnectionImpl implements ConnectionInterface {

    @Override
    public void init(Application context, long connectionSession, String serviceUrl, ChannelListener channelListener) {
        // The argument order differs from this method's: the service takes the session first, then
        // the context.
        ServiceLocator.getInstance().getService(NewConnectionService.class).init(connectionSession, context, serviceUrl, channelListener);
    }

    @Override
    public void unRegisterConnStateObserver(ChannelListener channelListener) {
        ServiceLocator.getInstance().getService(NewConnectionService.class).unRegisterConnStateObserver(channelListener);
    }

    @Override
    public void registerConnStateObserver(ChannelListener channelListener) {
        ServiceLocator.getInstance().getService(NewConnectionService.class).registerConnStateObserver(channelListener);
    }


    /**
     * This form carries no topic or uid; NvwaCommonServiceImpl uses the three-argument form
     * instead.
     */
    @Override
    public void registerMsgDataCenterObserver(ImMessageListener messageListener) {
        ServiceLocator.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(messageListener);
    }

    @Override
    public void unregisterMsgDataCenterObserver(ImMessageListener messageListener) {
        ServiceLocator.getInstance().getService(NewConnectionService.class).unregisterMsgDataCenterObserver(messageListener);
    }

    @Override
    public void start(long uid) {
        ServiceLocator.getInstance().getService(NewConnectionService.class).start(uid);
    }

    @Override
    public void stop() {
        ServiceLocator.getInstance().getService(NewConnectionService.class).stop();
    }

    @Override
    public void subscribe(String type) {
        ServiceLocator.getInstance().getService(NewConnectionService.class).subscribe(type);
    }

    @Override
    public void unsubscribe(String type) {
        ServiceLocator.getInstance().getService(NewConnectionService.class).unsubscribe(type);
    }

    @Override
    public void syncHistoryMsg(String type) {
        ServiceLocator.getInstance().getService(NewConnectionService.class).syncHistoryMsg(type);
    }

    @Override
    public void send(JSONObject jsonObject) {
        // No callback is passed, so no error-code check applies to this send.
        ServiceLocator.getInstance().getService(NewConnectionService.class).send(jsonObject);
    }

    /**
     * Passes the callback unchanged. Called directly, it skips the error-code check that the
     * three-argument send adds.
     */
    @Override
    public void sendCallbackImpl(JSONObject jsonObject, MsgCallback messageCallback) {
        ServiceLocator.getInstance().getService(NewConnectionService.class).send(jsonObject, messageCallback);
    }

    @Override
    public boolean isAvailable() {
        return ServiceLocator.getInstance().getService(NewConnectionService.class).isAvailable();
    }

    @Override
    public void clearCache() {
        ServiceLocator.getInstance().getService(NewConnectionService.class).clearCache();
    }

    @Override
    public void startRefreshConfig() {
        ServiceLocator.getInstance().getService(NewConnectionService.class).startRefreshConfig();
    }

    @Override
    public void registerMsgDataCenterObserver(String topic, String uid, ImMessageListener messageListener) {
        ServiceLocator.getInstance().getService(NewConnectionService.class).registerMsgDataCenterObserver(topic, uid, messageListener);
    }

    @Override
    public void setConnRefreshConfigData(Application context,String appKey, int connectionSession, String serviceUrl, ChannelListener channelListener) {
        ServiceLocator.getInstance().getService(NewConnectionService.class).setConnRefreshConfigData(context,connectionSession, serviceUrl, channelListener);
    }

    // 使用通用的发送逻辑（可检查消息中的错误码）
    @Override
    public void send(JSONObject jsonObject, MsgCallback messageCallback, boolean careMsgCode) {
        // Each send creates a new closure holding this connection, the callback and the flag. A
        // null messageCallback is allowed because the closure checks for null before each call.
        sendCallbackImpl(jsonObject, new ConnectionInterfaceClosure(this, messageCallback, careMsgCode));
    }
}
