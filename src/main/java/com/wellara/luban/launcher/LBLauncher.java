/*
 * Runs the SDK startup in two phases. initBeforeAppCreated stores the application context and sets
 * up the atom, environment, network evaluator, service info, tracker, auto-track and base network
 * libraries in that order. initAfterAuth requires that stored context, turns on the post-auth
 * parts and starts the comm library with the notification channel params. Each phase runs at most
 * once per process, guarded by its own AtomicBoolean. Afterwards, setAuthStatus switches network
 * DNS optimization, service info refresh and tracking together, and the tracker setters forward to
 * the shared tracker config.
 */
package com.wellara.luban.launcher;

import android.content.Context;

import com.wellara.luban.comm.api.NotificationChannelParams;
import com.wellara.luban.launcher.config.NotificationChannelConfig;
import com.wellara.luban.launcher.libs.ikatom.IKAtomSetupHelper;
import com.wellara.luban.launcher.libs.ikautotrack.IKAutoTrackSetupHelper;
import com.wellara.luban.launcher.libs.ikbasenetwork.IKBaseNetworkSetupHelper;
import com.wellara.luban.launcher.libs.ikserviceinfo.IKServiceInfoSetupHelper;
import com.wellara.luban.launcher.libs.iktracker.IKTrackerSetupHelper;
import com.wellara.luban.launcher.libs.lubancomm.LubanCommSetupHelper;
import com.quavatro.iknetevaluator.IkNetQualityEvaluator;
import com.quavatro.ingkee.base.utils.guava.Supplier;
import com.quavatro.ingkee.ikenv.IKEnv;
import com.quavatro.ingkee.logger.IKLog;

import java.util.concurrent.atomic.AtomicBoolean;

public class LBLauncher {
    private static final String TAG = "LuBanLauncher";

    // lightweight singleton
    private static final LBLauncher sInstance = new LBLauncher();

    /**
     * LuBan 启动器 初始化标记
     * <br>
     * 若此方法在LBLauncher生命周期内调用，返回true
     * {@link #initBeforeAppCreated(Context)}
     */
    private final AtomicBoolean initBeforeAppCreatedFlag = new AtomicBoolean(false);

    /**
     * Claimed by the first call to either initAfterAuth overload, since the config overload
     * delegates to the params one.
     */
    private final AtomicBoolean initAfterAuthFlag = new AtomicBoolean(false);

    private LBLauncher() {
    }

    /**
     * Property Getter
     *
     * @return 唯一实例
     */
    public static LBLauncher getInstance() {
        return sInstance;
    }

    /**
     * IKEnv must be initialized before the service info helper, because that helper reads IKEnv's
     * current service info host. The atom library goes first so that the later helpers can read
     * its model.
     */
    public void initBeforeAppCreated(Context applicationContext) {
        // compareAndSet lets only the first caller through, so repeated or concurrent calls return
        // without doing anything.
        if (!initBeforeAppCreatedFlag.compareAndSet(false, true)) {
            return;
        }

        // A second guard: if a context is already stored, setup is not repeated.
        if (mApplicationContext != null) {
            return;
        }
        // Stored before any helper runs; initAfterAuth checks this field to confirm the first
        // phase happened.
        mApplicationContext = applicationContext;

        // AtomManager
        IKAtomSetupHelper.initLibBeforeAppCreated(applicationContext);

        // IKEnv
        IKEnv.init(applicationContext);

        // network evaluator
        IkNetQualityEvaluator.getInstance().init(applicationContext);

        // IKServiceInfo
        IKServiceInfoSetupHelper.initLibBeforeAppCreated(applicationContext);

        // IKTracker
        IKTrackerSetupHelper.initLibBeforeAppCreated(applicationContext);

        // IKAutoTrack
        IKAutoTrackSetupHelper.initLibBeforeAppCreated(applicationContext);

        // IKBaseNetwork
        IKBaseNetworkSetupHelper.initLibBeforeAuth(applicationContext);
    }

    /**
     * 在登录鉴权后调用
     * @param initParams 鉴权后开启所需要的参数
     */
    public void initAfterAuth(NotificationChannelConfig initParams) {
        // Converts the deprecated single-channel config into a NotificationChannelParams with
        // exactly one ChannelInfo, then delegates to the other overload.
        String groupId = initParams.getGroupId();
        String groupName = initParams.getGroupName();
        String channelId = initParams.getChannelId();
        String channelName = initParams.getChannelName();

        initAfterAuth(new NotificationChannelParams().add(new NotificationChannelParams.ChannelInfo(groupId, groupName, channelId, channelName)));
    }

    /**
     * 在登录鉴权后调用
     * @param initParams 鉴权后开启所需要的参数
     */
    public void initAfterAuth(NotificationChannelParams initParams) {
        // Same once-only gate as the pre-app phase, but with its own flag, so the two phases are
        // tracked independently.
        if (!initAfterAuthFlag.compareAndSet(false, true)) {
            return;
        }

        // Without a stored context, LubanCommSetupHelper has nothing to initialize with, so
        // calling this before initBeforeAppCreated throws.
        if (mApplicationContext == null) {
            throw new IllegalStateException(
                    "You must call this method after initBeforeAppCreated method called !!");
        }

        // IKAtom
        IKAtomSetupHelper.initLibAfterAuth();

        // IKBaseNetwork
        IKBaseNetworkSetupHelper.initLibAfterAuth();

        // IKServiceInfo
        IKServiceInfoSetupHelper.initLibAfterAuth();

        // IKTracker
        IKTrackerSetupHelper.initLibAfterAuth();

        // init LuBanComm
        LubanCommSetupHelper.initLibAfterAuth(mApplicationContext, initParams);
    }

    /**
     * 设置网络请求开启状态
     * @param status true开启 false关闭
     */
    public void setAuthStatus(boolean status) {
        // Changes the same three switches that initAfterAuth turns on: DNS optimization, service
        // info refresh and tracking. The atom library is not affected.
        IKLog.i(TAG, "setAuthStatus: " + status);

        IKBaseNetworkSetupHelper.setAuthStatus(status);
        IKServiceInfoSetupHelper.setAuthStatus(status);
        IKTrackerSetupHelper.setAuthStatus(status);
    }

    /**
     * 指定埋点业务名称
     * @param bizName 业务名称
     */
    public void setTrackersBizName(String bizName) {
        // Stored in the shared DefaultTrackerConfig, which returns it through getBiz on each read,
        // so a call after init still takes effect.
        IKTrackerSetupHelper.setTrackersBizName(bizName);
    }

    /**
     * 指定埋点临时化路径提供者
     * @param mdPathSupplier mdPath提供者
     */
    public void setTrackersMdPathSupplier(Supplier<String> mdPathSupplier) {
        // The supplier is queried each time Trackers asks for the md path, not once at the moment
        // it is set.
        IKTrackerSetupHelper.setTrackersMdPathSupplier(mdPathSupplier);
    }


    // private:
    private Context mApplicationContext;
}
