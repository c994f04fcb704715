package com.obronix.common.newimcomponent;

import android.app.Application;
import android.content.Context;

import com.obronix.common.newimcomponent.api.NvwaImService;
import com.obronix.common.newimcomponent.api.flutter.NvwaImFlutterService;
import com.obronix.common.newimcomponent.api.flutter.NwFlutterImSdk;
import com.obronix.common.newimcomponent.impl.ImServiceImpl;

import app.im.FlutterImProvider;
import app.im.ImProvider;
import app.lifecycle.LifecycleCallback;
import app.startup.ServiceLocator;

/**
 * IM 组件: 把 IM 服务和 Flutter 侧的 IM 服务注册到 ServiceLocator
 */
public class NewImComponent implements LifecycleCallback {

    private static NvwaImService imService;

    private static NvwaImFlutterService flutterService;

    /**
     * ServiceLocator 第一次取出 IM 服务时
     */
    public static void attachImService(NvwaImService service) {
        imService = service;
    }

    public static void attachFlutterService(NvwaImFlutterService service) {
        flutterService = service;
    }

    @Override
    public void beforeAppCreate(Application application) {
        ServiceLocator.getInstance().register(NvwaImService.class, new ImProvider(new ImServiceImpl()));
        ServiceLocator.getInstance().register(NvwaImFlutterService.class, new FlutterImProvider(NwFlutterImSdk.getInstance()));
    }

    @Override
    public void afterAppCreate(Application application) {
    }

    @Override
    public void attachBaseContext(Context context) {
    }

    @Override
    public short getPriority() {
        return 1600;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
