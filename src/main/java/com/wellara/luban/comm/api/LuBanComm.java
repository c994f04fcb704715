/*
 * Single entry point of the communication SDK, forwarding calls to one shared LuBanCommManager and
 * to the push, config-refresh and radar singletons. init must run first: it stores the
 * Application, which start, send, unsubscribe, syncHistoryMsg and refreshConfigUrl check before
 * acting, and it registers push by device id so pushes arrive before login. start logs a uid in,
 * refreshing config, registering push and enabling radar. stop turns radar and config refresh off,
 * optionally unregisters push, then logs out and shuts the manager down. Listener methods pass
 * straight through to the manager or PushFacade.
 */
package com.wellara.luban.comm.api;

import android.app.Application;
import android.app.NotificationManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.util.Consumer;

import com.wellara.luban.comm.adapter.config.ConnConfigRefreshExecutor;
import com.wellara.luban.comm.conn.core.InkeConnException;
import com.wellara.luban.comm.conn.core.msgcenter.MsgObserver;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.util.NetworkUtils;
import com.wellara.luban.comm.conn.extend.send.Msg;
import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.PushFacade;
import com.wellara.luban.comm.push.PushListener;
import com.wellara.luban.comm.push.PushPluginContainer;
import com.wellara.luban.radar.LuBanRadar;
import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.logger.IKLog;
import com.quavatro.ingkee.serviceinfo.ServiceInfoManager;

import java.util.List;
import java.util.Map;

public class LuBanComm {

    private static final String TAG = "LuBanComm";

    /**
     * Created eagerly when the class loads; getInstance always returns this same object.
     */
    private static final LuBanComm INSTANCE = new LuBanComm();
    /**
     * Exists before init, so listeners can be added early; init binds it to the Application.
     */
    private final LuBanCommManager mConnPushManager = new LuBanCommManager();
    /**
     * Null until init, so it doubles as the initialised flag; a second init only logs a warning
     * and returns.
     */
    private Application mApplication;
    /**
     * 推送注册地址
     */
    private static final String PUSH_REGISTER_URL_KEY = "PUSH_REGISTER_URL";
    /**
     * Keys looked up in ServiceInfoManager each time PushFacade asks for a registration URL.
     */
    private static final String PUSH_REGISTER_DEVICE_URL_KEY = "PUSH_DEVICE_REGISTER_URL";


    public static LuBanComm getInstance() {
        return INSTANCE;
    }

    public void init(Application application,LuBanCommConfig config) {
        if (mApplication != null) {
            IKLog.w(TAG, new InkeConnException("Connection has been initialized"));
            return;
        }
        // Network utilities and the manager are set up before the config refresh and push setup
        // that rely on them.
        NetworkUtils.init(application);
        mApplication = application;
        mConnPushManager.init(mApplication);
        ConnConfigRefreshExecutor.getInstance().refreshConfig(application, mConnPushManager,null);
        // The config object reads app id, smid and atom map from AtomManager on every call rather
        // than caching them, so later changes are seen.
        PushFacade.getInstance().init(application, mConnPushManager, new PushFacade.PushConfig() {
            @Override
            public String getAppId() {
                return AtomManager.getInstance().getAtomModel().getAppId();
            }

            @Override
            public String getSmid() {
                return AtomManager.getInstance().getAtomModel().getSmid();
            }

            @Override
            public void getSmidAsync(Consumer<String> smidListener) {
                // A known smid is delivered at once on the calling thread; an empty one waits for
                // AtomManager to report it.
                final String smid = getSmid();
                Log.i("PushConfig","getSmidDirectly, smid: " +smid);
                if (!TextUtils.isEmpty(smid)){
                    smidListener.accept(smid);
                }else {
                    AtomManager.getInstance().addAtomObserver(new AtomManager.AtomObserver() {
                        @Override
                        public void onSmidAcquired(String smid) {
                            Log.i("PushConfig","getSmidAsync, smid: " +smid);
                            smidListener.accept(smid);
                            // The observer removes itself after the first smid, so the listener
                            // fires only once; without this every later smid event would call it
                            // again.
                            AtomManager.getInstance().removeAtomObserver(this);
                        }

                        @Override
                        public void onOaidAcquired(String s) {

                        }
                    });
                }
            }

            @Override
            public Map<String, String> getAtomMap() {
                return AtomManager.getInstance().getAtomModel().toNewMap();
            }

            @Override
            public String getRegisterUrl() {
                return ServiceInfoManager.getInstance().getUrl(PUSH_REGISTER_URL_KEY);
            }

            @Override
            public String getDeviceRegisterUrl() {
                return ServiceInfoManager.getInstance().getUrl(PUSH_REGISTER_DEVICE_URL_KEY);
            }

            @Override
            public boolean isOpenInkePush() {
                // Reads the config passed to init, captured by this anonymous class.
                return config.isOpenInkePush();
            }

            @Override
            public List<VendorPushPlugin> getVendorPushPlugins() {
                return PushPluginContainer.getInstance().getPlugins();
            }

            @Override
            public void createNotificationChannel(NotificationManager notificationManager) {
                config.createNotificationChannel(notificationManager);
            }
        });
        // 不登录情况下也按设备注册推送，保证不登录也能收到push消息
        PushFacade.getInstance().registerByDeviceId();
        // Radar is initialised after push registration; start and stop later switch its auth
        // status.
        LuBanRadar.getInstance().init(application);
        IKLog.i(TAG, "init");
    }

    public void setDebug(boolean isDebug) {
        PushFacade.getInstance().setDebug(isDebug);
        mConnPushManager.setDebug(isDebug);
    }

    public void refreshConfigUrl() {
        refreshConfigUrl(null);
    }


    /**
     * @param url 不再使用
     * @deprecated url 参数不再使用，请调用 {@link #refreshConfigUrl()}
     */
    @Deprecated
    public void refreshConfigUrl(String url) {
        // The url argument is ignored; the refresh runs only after init, using the executor's
        // stored state.
        if (mApplication == null) {
            IKLog.w(TAG, "refreshConfigUrl:" + new InkeConnException("请先初始化"));
            return;
        }
        ConnConfigRefreshExecutor.getInstance().refreshConfig(null);
    }

    //==============================================================================================
    //  连接管理
    //==============================================================================================


    /**
     * 最好在登录成功后调此方法
     *
     * @param uid      用户id
     */
    public void start(long uid, ConnCallback callback) {
        Application application = mApplication;
        if (application == null) {
            IKLog.w(TAG, "start:" + new InkeConnException("请先初始化"));
            return;
        }
        // A null callback becomes ConnCallback.empty, so the manager can invoke it without null
        // checks.
        ConnCallback callbackRef = callback == null ? ConnCallback.empty : callback;
        IKLog.i(TAG, "start: uid = " + uid);
        ConnConfigRefreshExecutor.getInstance().refreshConfig(application, mConnPushManager, null);
        // The raw long is wrapped, e.g. uid 10086 becomes UInt64.of(10086), before the manager
        // starts the connection.
        mConnPushManager.start(UInt64.of(uid), callbackRef);
        PushFacade.getInstance().registerWhenLogin(uid);
        //登录后 开始雷达
        LuBanRadar.getInstance().updateAuthStatus(true);
    }

    public void stop(boolean isUnregisterPush, ConnCallback callback) {
        ConnCallback callbackRef = callback == null ? ConnCallback.empty : callback;
        LuBanRadar.getInstance().updateAuthStatus(false);
        ConnConfigRefreshExecutor.getInstance().stopRefreshConfig();
        // Push is unregistered only when asked and a uid is known; the uid's rawValue is the long
        // given to PushFacade.
        if (isUnregisterPush && mConnPushManager.getUid() != null) {
            long uid = mConnPushManager.getUid().rawValue;
            PushFacade.getInstance().unRegisterWhenLogout(uid);
        }
        // Logout runs before shutdown so the logout goes out over the still-open connection.
        mConnPushManager.logout();
        mConnPushManager.shutdown();
        // Success is reported synchronously once logout and shutdown return.
        callbackRef.onResponse(ConnCallback.CODE_SUCCESS, "成功", null);
    }

    public void stop(ConnCallback callback) {
        stop(false, callback);
    }

    public void send(Msg msg) {
        if (mApplication == null) {
            IKLog.e(TAG, "send:" + new InkeConnException("请先初始化鲁班通信SDK"));
            // Before init the message's own callback gets code 1005; a null msg is only logged.
            if (msg != null) {
                msg.callback.onResponse(1005, "请先初始化鲁班通信SDK", null);
            }
            return;
        }
        mConnPushManager.send(msg);
    }

    public void refreshAtomInfo() {
        mConnPushManager.refreshAtomInfo();
    }

    /**
     * 订阅
     */
    public void subscribe(String topic, ConnCallback callback) {
        ConnCallback callbackRef = callback == null ? ConnCallback.empty : callback;
        // Forwards directly to the manager, with the null callback already replaced.
        mConnPushManager.subscribe(topic, callbackRef);

    }

    /**
     * 取消订阅
     */
    public void unsubscribe(String topic, ConnCallback callback) {
        if (mApplication == null) {
            IKLog.w(TAG, "unsubscribe:" + new InkeConnException("请先初始化"));
            return;
        }
        ConnCallback callbackRef = callback == null ? ConnCallback.empty : callback;
        // Uses the manager's unSubscribe after the same init check as syncHistoryMsg.
        mConnPushManager.unSubscribe(topic, callbackRef);
    }

    /**
     * 同步历史消息
     */
    public void syncHistoryMsg(String topic, ConnCallback callback) {
        if (mApplication == null) {
            IKLog.w(TAG, "syncHistoryMsg:" + new InkeConnException("请先初始化"));
            return;
        }
        ConnCallback callbackRef = callback == null ? ConnCallback.empty : callback;
        mConnPushManager.syncHistoryMsg(topic, callbackRef);
    }

    /**
     * 连接通道是否可用
     * 登录成功后，才认为是可用
     */
    public boolean isAvailable() {
        // Available means logged in, not merely connected.
        return mConnPushManager.isLogin();
    }


    public void addFilterMsgListener(String taskId, String topic, MsgObserver observer) {
        // The observer is registered with a task id and topic, while removal below takes only the
        // observer.
        mConnPushManager.addFilterMsgObserver(taskId, topic, observer);
    }

    /**
     * 注销消息监听器
     */
    public void removeFilterMsgListener(MsgObserver observer) {
        mConnPushManager.removeFilterMsgObserver(observer);
    }

    /**
     * 注册消息监听器
     */
    public void addMsgListener(MsgObserver observer) {
        mConnPushManager.addMsgObserver(observer);
    }

    /**
     * 注销消息监听器
     */
    public void removeMsgListener(MsgObserver observer) {
        mConnPushManager.removeMsgObserver(observer);
    }

    //==============================================================================================
    //  消息推送
    //==============================================================================================


    /**
     * 注册推送监听器
     */
    public void registerPushListener(PushListener receiver) {
        PushFacade.getInstance().registerPushListener(receiver);
    }

    /**
     * 解注册推送监听器
     */
    public void unRegisterPushListener(PushListener receiver) {
        PushFacade.getInstance().unRegisterPushListener(receiver);
    }

    public void addConnStateListener(IConnStateListener observer) {
        mConnPushManager.addConnStateListener(observer);
    }

    public void removeConnStateListener(IConnStateListener observer) {
        mConnPushManager.removeConnStateListener(observer);
    }

    public List<PushListener> getPushListeners() {
        return PushFacade.getInstance().getPushListeners();
    }

    public void clearCache() {
        // Cache clearing is left entirely to the manager.
        mConnPushManager.clearConnCache();
    }
}
