/*
 * Keeps one process-wide instance that sets up the radar once: init stores a context, builds one
 * scheduler shared by the config and detect managers, then starts periodic config refresh. Later
 * init calls only log, and getContext throws until init has run. updateAuthStatus passes the
 * consent flag to both managers.
 */
package com.wellara.luban.radar

import android.annotation.SuppressLint
import android.content.Context
import com.wellara.luban.radar.config.RadarConfigManager
import com.wellara.luban.radar.core.exception.LubanRadarException
import com.wellara.luban.radar.core.scheduler.Schedulers
import com.wellara.luban.radar.excutor.RadarDetectManager
import com.quavatro.ingkee.logger.IKLog
import java.util.concurrent.ScheduledExecutorService

class LuBanRadar private constructor() {

    @SuppressLint("StaticFieldLeak")
    private var context: Context? = null

    fun init(context: Context) {
        init(context, null)
    }

    fun init(context: Context, config: LuBanRadarConfig?) {
        // A second init returns early, so any config passed to it is ignored.
        if (this.context != null) {
            IKLog.i(TAG, "LuBanRadar has already been initialized")
            return
        }
        // The application context is kept so the stored reference does not hold an activity; the
        // given context is used only if that is null.
        this.context = context.applicationContext ?: context

        // The same scheduler instance goes to both managers.
        val scheduler: ScheduledExecutorService = Schedulers.DEFAULT_PROVIDER.invoke()
        // A null config becomes an empty anonymous implementation, which keeps every default
        // member of LuBanRadarConfig.
        val finalConfig = config ?: object : LuBanRadarConfig {}
        RadarConfigManager.getInstance().init(context, scheduler, finalConfig)
        RadarDetectManager.getInstance().init(scheduler)

        // Periodic refresh starts only after both managers have their scheduler.
        RadarConfigManager.getInstance().refreshConfigPeriodically()

        IKLog.i(TAG, "LuBanRadar is initialized")
    }

    fun updateAuthStatus(agreeAuth: Boolean) {
        RadarConfigManager.getInstance().setRefreshConfigEnable(agreeAuth)
        RadarDetectManager.getInstance().setAuthEnable(agreeAuth)

        IKLog.i(TAG, "LuBanRadar updateAuthStatus: $agreeAuth")
    }

    @Throws(LubanRadarException::class)
    fun getContext() = context ?: throw LubanRadarException("LuBanRadar未初始化，请先初始化!!!")

    companion object {
        const val TAG = "LuBanRadar"

        @JvmStatic
        val instance: LuBanRadar by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LuBanRadar() }
    }
}
