/*
 * Wraps one Connection and gates login on a user id. connect stores the uid, registers a one-shot
 * observer that turns the first connect, handshake, login or timeout outcome into the caller's
 * Callback, starts the connection, and replays saved subscriptions. A non-null uid marks a session
 * as started: connect refuses while it is set and logout clears it. connect, logout, shutdown and
 * getConnection are synchronized on the manager. The forwarding methods use mConnection without a
 * null check, so they must be called before shutdown.
 */
package com.wellara.luban.comm.conn.conn;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.conn.action.connect.event.ConnectFailResult;
import com.wellara.luban.comm.conn.conn.channel.action.handshake.event.HandshakeResultEvent;
import com.wellara.luban.comm.conn.conn.channel.action.login.event.LoginResultEvent;
import com.wellara.luban.comm.conn.conn.channel.status.InKeConnChannelStatusObserver;
import com.wellara.luban.comm.conn.conn.msg.ConnMsgReceiver;
import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;
import com.wellara.luban.comm.conn.core.constant.Cmd;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.time.TimeoutEvent;
import com.wellara.luban.comm.conn.subscribe.Subscriber;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnManager {

    private final static String TAG = "ConnManager";

    /**
     * Null means not started or logged out. It is volatile because getUid and setUid are not
     * synchronized.
     */
    private volatile UInt64 uid = null;
    /**
     * Assigned only in the constructor and set to null by shutdown; volatile so the unsynchronized
     * forwarding methods read the latest value.
     */
    private volatile Connection mConnection;


    public ConnManager(final ConnFactory factory,
                       final List<ConnStateObserver> connStateObservers,
                       final List<ConnMsgReceiver> connMsgReceivers,
                       final List<InKeConnChannelStatusObserver> connChannelStatusObservers) {
        this.mConnection = factory.create(connStateObservers, connMsgReceivers, connChannelStatusObservers);
    }

    /**
     * The callback must be non-null, because the rejection path calls it directly. Example: a
     * second connect before logout fails at once with CODE_CONNECT_HAS_START and keeps the first
     * uid.
     */
    public synchronized void connect(UInt64 uid, Callback callback, Map<String, Subscriber> subscribers) {
        if (getUid() != null) {//连接/登录 只有没有的时候才能重新开启
            callback.onFail(Callback.CODE_CONNECT_HAS_START, new InkeConnException("已开启或正在开启，不能重复开启"), null);
            return;
        }
        // The uid is set while the lock is held, so a concurrent connect that waits on the lock
        // sees it and is rejected.
        setUid(uid);
        ConnStateObserver loginCallbackObserver = genLoginObserver(callback);
        // Registered before the connection starts, so the observer is already in place when the
        // first result event arrives.
        mConnection.registerConnStateObserver(loginCallbackObserver);
        mConnection.connect(uid);

        // Subscriptions are replayed right after connect starts, not after login succeeds. Their
        // results go to Callback.empty, so their failures are not reported.
        resubscribe(subscribers);
    }

    /**
     * 重新订阅之前已保存的订阅
     */
    private void resubscribe(Map<String, Subscriber> subscribers) {
        if (subscribers == null || subscribers.isEmpty())
            return;

        // The map is iterated directly, so it must not be changed by other threads during the loop
        // unless it is a concurrent map. getConnection takes the manager lock, which connect
        // already holds; the lock is reentrant.
        for (Subscriber subscriber : subscribers.values()) {
            if (subscriber != null) {
                subscriber.subscribe(getConnection(), Callback.empty);
            }

        }

    }

    /**
     * Returns whatever packet the connection builds for this command and JSON body.
     */
    public InKeConnPacket send(UInt16 cmdId, JSONObject jsonPacket, Callback callback) {
        return mConnection.send(cmdId, jsonPacket, callback);
    }


    public void send(InKeConnPacket sendPacket, Callback callback) {
        mConnection.send(sendPacket, callback);
    }

    public void setUid(UInt64 uid) {
        this.uid = uid;
    }

    public UInt64 getUid() {
        return this.uid;
    }

    /**
     * Login state comes from the connection, not from uid, because uid is set as soon as connect
     * starts.
     */
    public boolean isLogin() {
        return mConnection.isLogin();
    }


    public void refreshAtomInfo() {
        mConnection.refreshAtomInfo();
    }


    /**
     * Requests history for one live room with the SYNC command: the liveid is put in a JSON object
     * and sent with an empty byte payload. If adding the liveid fails, the error is logged and the
     * JSON object is still sent without it.
     */
    public void syncHistoryMsg(String liveid, Callback callback) {
        UInt16 cmdId = Cmd.SYNC;
        JSONObject object = new JSONObject();
        try {
            object.put("liveid", liveid);
        } catch (JSONException e) {
            ConnLog.e(TAG, "添加liveid发生异常", e);
        }
        mConnection.send(cmdId, new byte[0], object, callback);

    }

    public void fireUserEvent(Object event) {
        mConnection.fireUserEvent(event);
    }

    /**
     * Clearing uid allows a later connect; the connection itself is kept and is only told about
     * the logout.
     */
    public synchronized void logout() {
        setUid(null);
        mConnection.onLogout();
    }


    /**
     * Afterwards getConnection returns null and connect cannot work again, because mConnection is
     * assigned only in the constructor.
     */
    public synchronized void shutdown() {
        if (mConnection != null) {
            mConnection.shutdown();
        }
        mConnection = null;
    }

    public synchronized Connection getConnection() {
        return mConnection;
    }


    /**
     * 生成一个登录的事件状态监听器
     */
    ConnStateObserver genLoginObserver(Callback loginCallback) {
        return new ConnStateObserver() {

            // Each handler reads this into a local first, so the null check and the call use the
            // same value.
            private volatile Callback mLoginCallback = loginCallback;

            @Override
            public void onConnectFailed(List<ConnectFailResult> result) {

                Callback callback = mLoginCallback;
                if (callback != null) {
                    // The result list is not inspected: any connect failure maps to
                    // CODE_NO_CONNECT with a null body.
                    callback.onFail(Callback.CODE_NO_CONNECT, new InkeConnException("建连失败, 正在重试..."), null);

                    mLoginCallback = null;
                    // getConnection takes the manager lock, so this call waits while connect,
                    // logout or shutdown holds it.
                    getConnection().unregisterConnStateObserver(this);
                }
            }

            @Override
            public void onHandshakeFailed(HandshakeResultEvent handshakeResultEvent) {
                Callback callback = mLoginCallback;
                if (callback != null) {
                    callback.onFail(Callback.CODE_HANDSHAKE_FAIL,
                            new InkeConnException("握手失败," + handshakeResultEvent.resCode + "正在重试.."), null);
                    mLoginCallback = null;
                    getConnection().unregisterConnStateObserver(this);
                }
            }

            @Override
            public void onLoginSuccess(LoginResultEvent loginResultEvent) {
                // The login reply text is parsed as the success body; empty text or invalid JSON
                // leaves the body null instead of failing the login.
                JSONObject bodyObj = null;
                String text = loginResultEvent.text;
                if (!TextUtils.isEmpty(text)) {
                    try {
                        bodyObj = new JSONObject(text);
                    } catch (JSONException e) {}
                }

                Callback callback = mLoginCallback;
                if (callback != null) {
                    callback.onSuccess(bodyObj);
                    mLoginCallback = null;
                    getConnection().unregisterConnStateObserver(this);

                }
            }

            @Override
            public void onLoginFailed(LoginResultEvent loginResultEvent) {
                Callback callback = mLoginCallback;
                if (callback != null) {
                    callback.onFail(Callback.CODE_LOGIN_FAIL,
                            new InkeConnException("登录失败," + loginResultEvent.resCode + "正在重试.."), null);
                    mLoginCallback = null;
                    getConnection().unregisterConnStateObserver(this);
                }
            }


            @Override
            public void onUserEvent(Object event) {
                // Only TimeoutEvent is handled. Example: code 0 reports CODE_HANDSHAKE_FAIL, code
                // 1 reports CODE_LOGIN_FAIL, and any other code leaves the callback waiting.
                if (event instanceof TimeoutEvent) {

                    // 0: 握手超时, 1: 登录超时
                    final int timeoutType = ((TimeoutEvent) event).code;

                    final Callback callback = mLoginCallback;

                    if (timeoutType == 0
                            && callback != null) {
                        callback.onFail(Callback.CODE_HANDSHAKE_FAIL,
                                new InkeConnException("握手超时, 后续重试..."), null);
                        mLoginCallback = null;
                        getConnection().unregisterConnStateObserver(this);
                    }


                    if (timeoutType == 1
                            && callback != null) {
                        callback.onFail(Callback.CODE_LOGIN_FAIL,
                                new InkeConnException("登录超时, 后续重试..."), null);
                        mLoginCallback = null;
                        getConnection().unregisterConnStateObserver(this);
                    }
                }
            }
        };
    }
}
