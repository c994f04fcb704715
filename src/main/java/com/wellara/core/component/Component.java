package com.wellara.core.component;

import android.app.Application;
import android.content.Context;

/**
 * 核心组件接口
 */
public interface Component {

    /**
     * 在 Application.attach 中执行
     */
    default void attachBaseContext(Context context){

    }

    /**
     * 在 App 启动 Application onCreate 的时候调用, 在其他组件启动前调用
     */
    default void beforeAppCreate(Application application){

    }

    /**
     * 在 App 启动 Application onCreate 的时候调用, 在其他组件启动后调
     */
    default void afterAppCreate(Application application){

    }


    /**
     * 优先级，如果不重写就使用默认优先级 0
     */
    default short getPriority() {
        return 0;
    }

    /**
     * 第一个 Activity 启动的时候事件调用
     */
    default void onFirstActivityCreate() {
    }

    /**
     * app进入前台
     */
    default void onAppForeground() {
    }

    /**
     * app进入后台
     */
    default void onAppBackground() {
    }

    /**
     * 其他组件事件回调
     */
    default void onEvent(String event, Object... args) {
    }
}
