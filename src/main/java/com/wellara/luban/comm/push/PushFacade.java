/*
 * Coordinates push registration as one shared instance. `init` stores the application, the
 * long-connection manager and the config, creates notification channels, reports the push switch
 * status, builds the InKe loader if allowed, and calls `init` on each vendor plugin. The login and
 * device-id paths first get an smid from the config asynchronously, and only a valid smid lets
 * each plugin register. Logout and device-id unregistration run at once and then call
 * `RegisterHelper`. `init` must run before the other methods, because the config and plugin list
 * are only set there.
 */
package com.wellara.luban.comm.push;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.util.Consumer;

import com.wellara.luban.comm.api.LuBanCommManager;
import com.wellara.luban.comm.protocol.VendorPushPlugin;
import com.wellara.luban.comm.push.log.PushLog;
import com.wellara.luban.comm.push.platform.inke.InKePushLoader;
import com.wellara.luban.comm.push.register.RegisterHelper;
import com.wellara.luban.comm.push.track.PushTrackers;
import com.wellara.luban.comm.push.utils.PushUtils;
import com.quavatro.ingkee.logger.IKLog;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PushFacade {

    private final static String TAG = "PushFacade";
    /**
     * Created eagerly, so every caller shares the fields below.
     */
    private static final PushFacade INSTANCE = new PushFacade();
    /**
     * Copy-on-write, so listeners can be added or removed while other code iterates the list
     * returned by `getPushListeners`.
     */
    private final List<PushListener> mPushListeners = new CopyOnWriteArrayList<>();
    private LuBanCommManager mConnPushManager;
    private PushConfig mPushConfig;
    private Application mContext;
    private InKePushLoader mInKePushLoader;
    private List<VendorPushPlugin> vendorPushPlugins;
    /**
     * Set to true only after a device-id registration gets a valid smid, and cleared by
     * `unRegisterByDeviceId`.
     */
    private boolean useRegisterByDeviceId = false;

    private PushFacade() {
    }

    public static PushFacade getInstance() {
        return INSTANCE;
    }

    /**
     * 换一份配置重新初始化，沿用已有的长链（inke_push 插件）
     */
    public void init(Application context, PushConfig config) {
        // Reuses whatever manager an earlier init stored, so before any three-argument init this
        // passes null and no InKe loader is built.
        init(context, mConnPushManager, config);
    }

    public void init(Application context, LuBanCommManager connPushManager, PushConfig config) {
        PushLog.i(TAG, "init :" + config);
        mContext = context;
        mConnPushManager = connPushManager;
        mPushConfig = config;
        // Notification channels exist only from API 26 (Android O), so older devices skip this
        // step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //创建所有的通知渠道
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                config.createNotificationChannel(notificationManager);
            }
        }
        PushTrackers.sendPushSwitchStatus(context);
        // The loader needs both the config flag and a manager, because it is later attached to
        // that manager as a push message observer.
        if (config.isOpenInkePush() && mConnPushManager != null) {
            mInKePushLoader = new InKePushLoader(context);
        }
        // Read-only view of the config's list; plugins are initialised in list order, and the same
        // order is used by every later register and unregister loop.
        vendorPushPlugins = Collections.unmodifiableList(config.getVendorPushPlugins());
        for (VendorPushPlugin plugin : vendorPushPlugins) {
            plugin.init(context);
        }
    }

    /**
     * 登录完成后调用该函数
     *
     * @param uid 长链用户uid
     */
    public void registerWhenLogin(long uid) {
        PushLog.i(TAG, "registerWhenLogin uid:" + uid);
        // The observer is only attached when a loader was built in init.
        if (mConnPushManager != null && mInKePushLoader != null) {
            //自有推送服务注册消息监听
            mConnPushManager.registerPushMsgObserver(mInKePushLoader);
        }
        // Plugin registration waits for the smid callback; the uid is captured by the lambda, so
        // the callback uses the uid passed to this call.
        getPushConfig().getSmidAsync(smid -> this.realRegisterWhenLogin(uid, smid));
    }

    private void realRegisterWhenLogin(long uid, String smid) {
        // An invalid smid aborts registration for all plugins, and nothing here retries it.
        if (PushUtils.isInValidSmid(smid)) {
            IKLog.e(TAG, "realRegisterWhenLogin，smid 非法，注册失败，smid = " + smid);
            return;
        }
        PushLog.i(TAG, "realRegisterWhenLogin uid:" + uid + ",  smid: " + smid);
        for (VendorPushPlugin plugin : vendorPushPlugins) {
            plugin.register(mContext, uid);
        }
    }

    /**
     * 退出登录时，取消注册自有推送跟第三方推送
     *
     * @param uid 用户uid
     */
    public void unRegisterWhenLogout(long uid) {
        PushLog.i(TAG, "unRegisterWhenLogout" + uid);
        if (mConnPushManager != null && mInKePushLoader != null) {
            //移除自有推送消息监听
            mConnPushManager.unregisterPushMsgObserver(mInKePushLoader);
        }
        // Unlike login, unregistration does not wait for an smid; plugins are unregistered first,
        // then `RegisterHelper` handles the server side.
        for (VendorPushPlugin plugin : vendorPushPlugins) {
            plugin.unRegister(mContext, uid);
        }
        RegisterHelper.unRegister(mContext, uid);
    }

    /**
     * 不需要登录状态的注册，即没有uid的注册
     */
    public void registerByDeviceId() {
        // Only this path checks for a missing config, returning before the smid request is made.
        if (getPushConfig() == null) {
            IKLog.e(TAG, "registerByDeviceId getPushConfig() is null, please int sdk first");
            return;
        }
        PushLog.i(TAG, "registerByDeviceId");
        getPushConfig().getSmidAsync(this::realRegisterByDeviceId);
    }

    private void realRegisterByDeviceId(String smid) {
        if (PushUtils.isInValidSmid(smid)) {
            IKLog.e(TAG, "realRegisterByDeviceId，smid 非法，注册失败，smid = " + smid);
            return;
        }
        PushLog.i(TAG, "realRegisterByDeviceId, smid: " + smid);
        // The flag is raised before the plugins run, and only once the smid has passed validation.
        useRegisterByDeviceId = true;
        for (VendorPushPlugin plugin : vendorPushPlugins) {
            plugin.registerByDeviceId(mContext);
        }
    }

    /**
     * 不需要登录状态的取消注册，即没有uid的取消注册
     */
    public void unRegisterByDeviceId() {
        PushLog.i(TAG, "unRegisterByDeviceId");
        // The flag is cleared at once, even if an earlier `registerByDeviceId` smid callback is
        // still pending and could set it again.
        useRegisterByDeviceId = false;
        for (VendorPushPlugin plugin : vendorPushPlugins) {
            plugin.unRegisterByDeviceId(mContext);
        }
        RegisterHelper.unRegisterByDeviceId(mContext);
    }

    public void registerPushListener(PushListener listener) {
        mPushListeners.add(listener);
    }

    public void unRegisterPushListener(PushListener listener) {
        mPushListeners.remove(listener);
    }

    /**
     * Returns the live list itself rather than a copy, so changes through it affect dispatch.
     */
    public List<PushListener> getPushListeners() {
        return mPushListeners;
    }

    public PushConfig getPushConfig() {
        return mPushConfig;
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isUseRegisterByDeviceId() {
        return useRegisterByDeviceId;
    }

    public void setDebug(boolean isDebug) {
        PushLog.setDebug(isDebug);
    }


    /**
     * Supplied by the host app; it provides the smid, the app id, the server URLs, the
     * notification channels and the plugin list that this facade uses.
     */
    public interface PushConfig {
        /**
         * 获取smid列表
         *
         * @return smid列表
         */
        Map<String, String> getAtomMap();

        /**
         * 获取 smid
         *
         * @return smid
         */
        String getSmid();

        /**
         * 获取 smid
         *
         * @param callback 回调
         */
        void getSmidAsync(Consumer<String> callback);

        /**
         * 获取 appId
         *
         * @return appId
         */
        String getAppId();

        /**
         * 创建所有的通知渠道
         */
        void createNotificationChannel(NotificationManager manager);

        /**
         * 是否开启映客自有IK频道推送 默认是true
         *
         * @return true：是 false 否
         */
        default boolean isOpenInkePush() {
            // The own-channel push stays enabled unless an implementation overrides this.
            return true;
        }

        /**
         * 服务端注册地址
         *
         * @return url
         */
        String getRegisterUrl();

        /**
         * 服务端注册地址，用于 registerByDeviceId
         *
         * @return url
         */
        String getDeviceRegisterUrl();

        /**
         * 获取推送扩展插件实现
         */
        List<VendorPushPlugin> getVendorPushPlugins();

    }


}
