package com.quavatro.ikpush.platform;

import android.content.Context;

/**
 * Push的官方业务处理(通过注册tokens，注册别名等)
 */
public abstract class PushLoader {

    /**
     * 初始化Push
     */
    public abstract void init(Context context);

    /**
     * 注册Push(uid方式)
     */
    public abstract void register(Context context, int uid);

    /**
     * 注册Push（deviceid方式）
     */
    public abstract void registerByDeviceId(Context context);

    /**
     * 反注册Push(uid方式)
     */
    public abstract void unRegister(Context context, int uid);

    /**
     * 反注册Push（deviceid方式）
     */
    public abstract void unRegisterByDeviceId(Context context);
}
