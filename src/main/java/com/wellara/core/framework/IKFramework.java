package com.wellara.core.framework;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Process;

import java.util.Iterator;
import java.util.List;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 组件框架: 持有 Application Context, 提供调试状态、主进程判断与服务查找
 */
public class IKFramework {

    private static final IKFramework sInstance = new IKFramework();

    private volatile Context mAppContext;

    private final ConcurrentHashMap<Class<?>, Object> mServices = new ConcurrentHashMap<>();

    public static IKFramework getInstance() {
        return sInstance;
    }

    private IKFramework() {
    }

    /**
     * 由 SubComponentDispatcher 反射调用
     */
    private void setContext(Context context) {
        mAppContext = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public boolean isDebuggable() {
        Context context = mAppContext;
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isMainProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    /**
     * 查找服务实现 (META-INF/services 中登记的第一个实现), 找不到时抛出 IKFrameworkException
     */
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> clazz) {
        Object service = mServices.get(clazz);
        if (service == null) {
            Iterator<T> iterator = ServiceLoader.load(clazz, clazz.getClassLoader()).iterator();
            if (!iterator.hasNext()) {
                throw new IKFrameworkException("no service found for " + clazz.getName());
            }
            mServices.putIfAbsent(clazz, iterator.next());
            service = mServices.get(clazz);
        }
        return (T) service;
    }
}
