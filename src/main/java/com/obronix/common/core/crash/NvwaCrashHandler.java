package com.obronix.common.core.crash;

import android.content.Context;
import android.util.Log;

import com.obronix.common.baselibcomponent.util.LiveCommonStorage;
import com.obronix.common.core.impl.NvwaSdkConfigSwitch;
import com.quavatro.ingkee.tracker.Trackers;

/**
 * 崩溃信息上报（开关 nvwa_crash_log_switch 打开时），再交给原来的处理器
 */
public class NvwaCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final NvwaCrashHandler INSTANCE = new NvwaCrashHandler();
    private Thread.UncaughtExceptionHandler defaultHandler;

    public static NvwaCrashHandler getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (defaultHandler != null || Thread.getDefaultUncaughtExceptionHandler() == this) {
            return;
        }
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            if (NvwaSdkConfigSwitch.getInstance().getCrashLogSwitch() == 1) {
                TrackCrashLogInfo info = new TrackCrashLogInfo();
                info.appkey = LiveCommonStorage.getAppKey();
                info.crash_info = Log.getStackTraceString(e);
                Trackers.getInstance().sendTrackData(info);
            }
        } catch (Throwable ignored) {
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
}
