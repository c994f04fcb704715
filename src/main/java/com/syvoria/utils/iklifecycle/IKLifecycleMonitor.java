/*
 * Tracks whether the app has any started activity, and which activity was last created, started or
 * resumed, by registering lifecycle callbacks with the Application. Nothing is tracked until init
 * succeeds; before that isBackground is true and the current activity is null. Each activity start
 * or stop updates a shared counter and then reports the current state to every registered
 * listener.
 */
package com.syvoria.utils.iklifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArraySet;

public class IKLifecycleMonitor {

    private Application mApplication;
    private static final IKLifecycleMonitor sInstance = new IKLifecycleMonitor();
    /**
     * Counts started activities minus stopped ones: A starts (1), B starts (2), A stops (1, still
     * foreground), B stops (0, background).
     */
    private static int foregroundCount = 0;

    private boolean isBackground = true;
    /**
     * Weak, so the monitor does not keep an activity alive; it is not cleared on stop and may
     * still point at a stopped activity.
     */
    private volatile WeakReference<Activity> mCurrentActivityRef;

    /**
     * Iteration runs over a snapshot, so a listener may unregister itself during dispatch; adding
     * the same listener twice keeps one entry.
     */
    private final CopyOnWriteArraySet<ForeBackgroundListener> mForeBackgroundListeners = new CopyOnWriteArraySet<>();

    /**
     * 禁止自行创建对象
     */
    private IKLifecycleMonitor(){

    }

    public static IKLifecycleMonitor getInstance(){
        return sInstance;
    }


    /**
     * Only the first successful call registers callbacks; a null argument falls back to the
     * reflective lookup, and if that also gives null nothing is stored, so a later call can retry.
     */
    public void init(Application application) {
        if (mApplication != null){
            return;
        }
        if (application == null){
            application = getApplication();
        }
        if (application == null){
            return;
        }
        mApplication = application;
        mApplication.registerActivityLifecycleCallbacks(createLifecycleCallback());
    }

    public boolean isBackground() {
        return isBackground;
    }

    /**
     * 获取当前的活动Activity
     */
    public Activity getCurrentActivity() {
        return mCurrentActivityRef == null ? null : mCurrentActivityRef.get();
    }


    /**
     * 获取App运行的Application实例
     */
    private Application getApplication() {
        // Any reflection failure is printed and becomes a null result.
        try {
            Class<?> activityThreadClazz = Class.forName("android.app.ActivityThread");
            Method application = activityThreadClazz.getMethod("currentApplication");
            return (Application) application.invoke(null) ;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * 注册前后台的回调
     */
    public void registerForeBackgroundListener(ForeBackgroundListener listener){
        if (listener != null){
            mForeBackgroundListeners.add(listener);
            // The new listener is told the current state at once, even if it was already
            // registered.
            if (isBackground()){
                //当前APP处于后台
                listener.onBackground();
            }else {
                //前台
                listener.onForeground();
            }
        }
    }


    /**
     * 反注册
     */
    public void unregisterForeBackgroundListener(ForeBackgroundListener listener){
        mForeBackgroundListeners.remove(listener);
    }


    /**
     * 向外分发前后台切换，执行逻辑
     */
    private void dispatchLifecycle() {
        // Listeners hear the state after every start and stop, not only when it flips, so the same
        // state can arrive several times in a row.
        for (ForeBackgroundListener iterator : mForeBackgroundListeners) {
            if (iterator != null){
                if (isBackground()) {
                    iterator.onBackground();
                }else {
                    iterator.onForeground();
                }
            }
        }
    }

    /**
     * 监听当前应用的前后台切换的状态变
     */
    private Application.ActivityLifecycleCallbacks createLifecycleCallback() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCurrentActivityRef = new WeakReference<>(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
                mCurrentActivityRef = new WeakReference<>(activity);
                // Only a start from an empty count switches to foreground.
                if (foregroundCount <= 0){
                    isBackground = false;
                }
                ++foregroundCount;
                dispatchLifecycle();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivityRef = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                --foregroundCount;
                if (foregroundCount <= 0){
                    isBackground = true;
                }
                dispatchLifecycle();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
    }

}
