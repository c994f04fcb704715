package com.wellara.luban.comm.protocol;

import android.content.Context;

/**
 * 推送扩展插件接口
 */
public interface VendorPushPlugin {
    /**
     * 初始化回调
     *
     * @param context 上下文
     */
    void init(Context context);

    /**
     * 注册回调
     *
     * @param context 上下文
     * @param uid     长链用户uid
     */
    void register(Context context, long uid);

    /**
     * 取消注册回调
     *
     * @param context 上下文
     * @param uid     用户uid
     */
    void unRegister(Context context, long uid);

    /**
     * 插件名称
     *
     * @return 名称
     */
    String name();

    /**
     * 不需要登录状态的注册，即没有uid的注册
     *
     * @param context 上下文
     */
    void registerByDeviceId(Context context);

    /**
     * 不需要登录状态的取消注册
     *
     * @param context 上下文
     */
    void unRegisterByDeviceId(Context context);
}
