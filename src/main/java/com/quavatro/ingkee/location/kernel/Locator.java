package com.quavatro.ingkee.location.kernel;

import android.content.Context;

import com.quavatro.ingkee.location.config.IKLocationConfig;
import com.quavatro.ingkee.location.listener.IKLocationUpdateListener;
import com.quavatro.ingkee.location.log.LocationLogDelegate;
import com.quavatro.ingkee.location.model.IKLocation;

/**
 * 定位器内核的抽象接口
 */
public interface Locator {

    String NULL_LOCATOR_NAME = "null";

    /**
     * 初始化方法
     *
     * @param context       application context
     * @param locationConfig IKLocation相关配置
     */
    void init(Context context, IKLocationConfig locationConfig);

    /**
     * 当前是否进行了初始化动作
     *
     * @return true:已调用{@link Locator#init(Context, IKLocationConfig)}进行初始化
     */
    boolean isInit();

    /**
     * 获取定位器内核的名称
     *
     * @return 内核名称
     */
    String getName();

    /**
     * 调用定位器更新位置
     *
     * @param bizName  业务唯一标识, 若不同的业务对同一个定位器发起{@link Locator#updateLocation(String, IKLocationUpdateListener)},
     *                 建议使用不同的bizName, 这样同一时刻定位器不会拒绝其它的业务请求.
     * @param listener listener
     */
    void updateLocation(String bizName, IKLocationUpdateListener listener);

    /**
     * 取消业务相关的定位监听
     *
     * @param bizName 业务唯一标识
     */
    void cancelUpdateLocation(String bizName);

    /**
     * 获取上次定位到的位置信息
     *
     * @return IKLocation, 返回的是父类, 自行转型即可
     */
    IKLocation getLastKnownLocation();

    /**
     * 为模块设定日志打印的代理
     *
     * @param logDelegate logDelegate
     */
    void setLogDelegate(LocationLogDelegate logDelegate);

}
