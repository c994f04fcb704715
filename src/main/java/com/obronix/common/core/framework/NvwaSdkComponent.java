/*
 * Abstract base for a module's lifecycle component. It forwards the three application-creation
 * hooks to the shared NvwaSubComponentsManager singleton. Prepare, start, stop and priority go to
 * LifecycleDispatcher with this component as the argument. attachBaseContext is where
 * sub-components are installed, so it has to run before the other creation hooks reach anything.
 */
package com.obronix.common.core.framework;

import android.app.Application;
import android.content.Context;

import app.lifecycle.LifecycleCallback;
import app.lifecycle.LifecycleDispatcher;

/**
 * 模块生命周期管理组件的基类
 *
 * 在初始化过程中对各个子组件的生命周期进行代理
 *
 * 如有特殊实现（模块内配置了多个生命周期管理组件），可直接实现 {@link LifecycleCallback} 接口对自身生命周期控制方法进行覆盖
 */
public abstract class NvwaSdkComponent implements LifecycleCallback {

    @Override
    public void afterAppCreate(Application application) {
        NvwaSubComponentsManager.INSTANCE.afterAppCreate(application);
    }

    @Override
    public void attachBaseContext(Context context) {
        // 初始化组件的同时，也初始化项目内的NvwaComponents
        NvwaSubComponentsManager.INSTANCE.install(context);
        // Runs after install so the newly loaded list receives the context; the manager's own flag
        // makes any repeated call do nothing.
        NvwaSubComponentsManager.INSTANCE.attachBaseContext(context);
    }

    @Override
    public void beforeAppCreate(Application application) {
        NvwaSubComponentsManager.INSTANCE.beforeAppCreate(application);
    }

    @Override
    public void onPrepare() {
        LifecycleDispatcher.dispatchPrepare(this);
    }

    @Override
    public void onStart() {
        LifecycleDispatcher.dispatchStart(this);
    }

    @Override
    public void onStop() {
        LifecycleDispatcher.dispatchStop(this);
    }

    @Override
    public short getPriority() {
        return LifecycleDispatcher.priorityOf(this );
    }
}
