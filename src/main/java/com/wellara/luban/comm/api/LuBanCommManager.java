/*
 * Wraps one InKeConnClient for the app and funnels login, subscription, send and observer calls
 * through it. The four state observers and the message center are created with the manager, so
 * message, push and state listeners can be attached before init; init then builds the client and
 * registers them with it. Client-backed methods need init first: before that, each one logs,
 * returns null or false, or answers the callback with an error code. Callback-based calls turn the
 * client's Callback into ConnCallback, reporting code 0 on success.
 */
package com.wellara.luban.comm.api;

import android.app.Application;

import com.wellara.luban.comm.adapter.config.ConnFileLog;
import com.wellara.luban.comm.adapter.track.ChannelTrackCa;
import com.wellara.luban.comm.adapter.track.CommTrackCa;
import com.wellara.luban.comm.api.center.ConnStateCenter;
import com.wellara.luban.comm.conn.conn.Callback;
import com.wellara.luban.comm.conn.conn.Connection;
import com.wellara.luban.comm.conn.conn.status.ConnStateObserver;
import com.wellara.luban.comm.conn.core.msgcenter.MessageCenter;
import com.wellara.luban.comm.conn.core.msgcenter.MsgConnStateObserver;
import com.wellara.luban.comm.conn.core.msgcenter.MsgObserver;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.extend.send.Msg;
import com.wellara.luban.comm.conn.push.OnPushAckStatusChangedListener;
import com.wellara.luban.comm.conn.push.PushConnStateObserver;
import com.wellara.luban.comm.conn.push.PushMsgObserver;
import com.wellara.luban.comm.conn.subscribe.Subscriber;
import com.wellara.luban.comm.facade.InKeConnClient;
import com.wellara.luban.comm.facade.config.ConnConfig;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;

import java.util.Map;

import org.json.JSONObject;

public class LuBanCommManager {
    private static final String TAG = "LuBanCommManager";
    /**
     * Null until init runs. Every client-backed method below checks it through getConnClient().
     */
    private InKeConnClient mConnClient;
    private boolean isDebug;
    /**
     * Final and built with the manager, so filtered observers added before init are kept and start
     * getting messages once init registers this object with the client.
     */
    private final MsgConnStateObserver mMsgObserver = new MsgConnStateObserver();
    private final PushConnStateObserver mPushObserver = new PushConnStateObserver();
    private final MessageCenter mMsgCenter = new MessageCenter();
    private final ConnStateCenter mConnStateCenter = new ConnStateCenter();

    public LuBanCommManager() {
        isDebug = false;
    }

    public void init(Application application) {
        CommTrackCa commTrackCa = new CommTrackCa(this);
        ChannelTrackCa channelTrackCa = new ChannelTrackCa(this);
        // The atom provider lambda reads AtomManager's current model each time it is invoked, so
        // later changes to that model show up in what the client receives.
        mConnClient = new InKeConnClient.Builder(application)
                .setAtomInfoProvider(() -> AtomManager.getInstance().getAtomModel().toHttpParams().toJson())
                .setLogDelegate(new ConnFileLog())
                .registerConnStateObserver(commTrackCa)
                .registerConnStateObserver(mConnStateCenter)
                .registerConnStateObserver(mMsgObserver)
                .registerConnStateObserver(mPushObserver)
                .registerChannelStatusObserver(channelTrackCa)
                .registerMsgReceiver(mMsgCenter)
                .setSupportParallelConnect(true)
                .build();
        // Done after build because the client does not exist while the builder chain runs.
        mPushObserver.attachConnClient(mConnClient);
        // The same tracking object that watches connection state also receives push
        // acknowledgement status changes.
        setOnPushAckStatusChangedListener(commTrackCa);
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public PushConnStateObserver getPushObserver() {
        return mPushObserver;
    }

    public MsgConnStateObserver getMsgObserver() {
        return mMsgObserver;
    }

    public void refreshAtomInfo() {
        if (getConnClient() != null) {
            getConnClient().refreshAtomInfo();
        }
    }

    /**
     * Before init the callback gets code 2002 at once, without reaching the client.
     */
    public void start(UInt64 uid, ConnCallback callback) {
        if (getConnClient() == null) {
            if (isDebug()) {
                IKLog.i(TAG, "start :长连接还未初始化", new Object[0]);
            }
            callback.onResponse(2002, "长连接还未初始化", null);
            return;
        }
        getConnClient().start(uid, new Callback() {
            @Override
            public void onFail(int code, Throwable throwable, JSONObject result) {
                // A failure with code 500 and a null throwable is reported as (500, "", result); a
                // non-null throwable supplies its message instead.
                callback.onResponse(code, throwable == null ? "" : throwable.getMessage(), result);
            }

            @Override
            public void onSuccess(JSONObject result) {
                // Success is reported as code 0 with the client's result JSON passed through.
                callback.onResponse(0, "成功", result);
            }
        });
    }

    /**
     * 注销登录并关闭长连接
     */
    @Deprecated
    public void stop(ConnCallback callback) {
        // Before init this path reports -1, unlike start's 2002.
        if (getConnClient() == null) {
            if (isDebug()) {
                IKLog.i(TAG, "stop :长连接还未初始化", new Object[0]);
            }
            callback.onResponse(-1, "长连接还未初始化", null);
            return;
        }
        // Logout runs before shutdown. The callback reports success once both calls return and
        // carries no result from them.
        logout();
        shutdown();
        callback.onResponse(0, "成功", null);
    }

    public UInt64 getUid() {
        if (getConnClient() == null) {
            // Callers must handle null before init.
            return null;
        }
        return getConnClient().getUid();
    }

    /**
     * 注销登录
     */
    public void logout() {
        if (getConnClient() == null) {
            return;
        }
        getConnClient().logout();
    }

    /**
     * 关闭长连接
     */
    public void shutdown() {
        if (getConnClient() == null) {
            return;
        }
        getConnClient().shutdown();
    }

    /**
     * send msg to channel server.
     */
    public void send(Msg msg) {
        if (getConnClient() == null) {
            IKLog.w(TAG, "请先初始化鲁班通信SDK", new Object[0]);
            // Before init the message's own callback gets code 1005, so msg.callback must not be
            // null here.
            msg.callback.onResponse(1005, "请先初始化鲁班通信SDK", null);
            return;
        }
        getConnClient().send(msg);
    }

    public Map<String, Subscriber> getSubscribers() {
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化", new Object[0]);
            // Returns null rather than an empty map before init.
            return null;
        }
        return getConnClient().getSubscribers();
    }

    public boolean subscribe(String topicName, ConnCallback callback) {
        // Before init the callback gets 1004 and false is returned. After init the return value is
        // the client's own result.
        if (getConnClient() == null) {
            callback.onResponse(1004, "长连接还未初始化", null);
            return false;
        }
        return getConnClient().subscribe(topicName, new Callback() {
            @Override
            public void onFail(int code, Throwable throwable, JSONObject result) {
                callback.onResponse(code, throwable == null ? "" : throwable.getMessage(), result);
            }

            @Override
            public void onSuccess(JSONObject result) {
                callback.onResponse(0, "成功", result);
            }
        });

    }

    public boolean unSubscribe(String topicName, ConnCallback callback) {
        if (getConnClient() == null) {
            callback.onResponse(1004, "长连接还未初始化", null);
            return false;
        }
        return getConnClient().unSubscribe(topicName, new Callback() {
            @Override
            public void onFail(int code, Throwable throwable, JSONObject result) {
                callback.onResponse(code, throwable == null ? "" : throwable.getMessage(), result);
            }

            @Override
            public void onSuccess(JSONObject result) {
                callback.onResponse(0, "成功", result);
            }
        });
    }

    public void syncHistoryMsg(String topicName, ConnCallback callback) {
        if (getConnClient() == null) {
            // Same 1004 early exit as subscribe, but this method returns nothing.
            callback.onResponse(1004, "长连接还未初始化", null);
            return;
        }
        getConnClient().syncHistoryMsg(topicName, new Callback() {
            @Override
            public void onFail(int code, Throwable throwable, JSONObject result) {
                callback.onResponse(code, throwable == null ? "" : throwable.getMessage(), result);
            }

            @Override
            public void onSuccess(JSONObject result) {
                callback.onResponse(0, "成功", result);
            }
        });
    }

    public boolean isLogin() {
        if (getConnClient() == null) {
            // Reports false before init instead of failing.
            return false;
        }
        return getConnClient().isLogin();
    }

    public void refresh(ConnConfig connConfig) {
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化", new Object[0]);
            return;
        }
        getConnClient().refresh(connConfig);
    }

    public void clearConnCache() {
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化", new Object[0]);
            return;
        }
        getConnClient().cleanCache();
    }

    public void registerConnStateObserver(ConnStateObserver observer) {
        // Before init the observer is dropped with only a warning. Use addConnStateListener for a
        // registration that survives until init.
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化", new Object[0]);
            return;
        }
        getConnClient().registerConnStateObserver(observer);
    }

    public void unregisterConnStateObserver(ConnStateObserver observer) {
        if (getConnClient() == null) {
            IKLog.w(TAG, "长连接还未初始化", new Object[0]);
            return;
        }
        getConnClient().unregisterConnStateObserver(observer);
    }

    /**
     * 注册有过滤条件的MsgObserver，注册时可通过type及subType过滤不关心类型的消息
     */
    public void addFilterMsgObserver(String type, String subType, MsgObserver observer) {
        // Goes to the per-connection message observer, which filters by type and subType.
        // addMsgObserver instead goes to the message center without filtering.
        mMsgObserver.registerMsgObserver(type, subType, observer);
    }

    public void removeFilterMsgObserver(MsgObserver observer) {
        mMsgObserver.unregisterMsgObserver(observer);
    }

    /**
     * 注册无过滤条件的MsgObserver，不支持过滤，任何消息都管
     */
    public void addMsgObserver(MsgObserver observer) {
        mMsgCenter.addMsgObserver(observer);
    }

    public void removeMsgObserver(MsgObserver observer) {
        mMsgCenter.removeMsgObserver(observer);
    }

    public void registerPushMsgObserver(PushMsgObserver observer) {
        mPushObserver.registerMsgObserver(observer);
    }

    public void unregisterPushMsgObserver(PushMsgObserver observer) {
        mPushObserver.unregisterMsgObserver(observer);
    }

    /**
     * Setting a listener here replaces the tracking object that init set as the push
     * acknowledgement listener.
     */
    public void setOnPushAckStatusChangedListener(OnPushAckStatusChangedListener l) {
        mPushObserver.setOnPushAckStatusChangedListener(l);
    }

    public void addConnStateListener(IConnStateListener listener) {
        // Stored in the state center, so this works before init and takes effect once the client
        // reports login or logout.
        mConnStateCenter.addConnStateListener(listener);
    }

    public void removeConnStateListener(IConnStateListener listener) {
        mConnStateCenter.removeConnStateListener(listener);
    }

    public InKeConnClient getConnClient() {
        return mConnClient;
    }

    public boolean fireUserEvent(Object userEvent) {
        // Returns true only when both a client and a live connection exist. Otherwise the event is
        // not delivered and false comes back.
        InKeConnClient connClient = getConnClient();
        if (connClient != null) {
            Connection connection = connClient.getConnection();
            if (connection != null) {
                connection.fireUserEvent(userEvent);
                return true;
            }
        }
        return false;
    }
}
