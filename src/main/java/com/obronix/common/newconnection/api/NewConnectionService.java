package com.obronix.common.newconnection.api;

import android.app.Application;

import com.obronix.common.baselibcomponent.base.BaseDataEntity;

import app.net.protocol.ChannelListener;
import app.msg.ImMessageListener;
import com.wellara.luban.comm.conn.extend.send.MsgCallback;

import org.json.JSONObject;

public interface NewConnectionService {

    /**
     * 初始化方法
     * @param concurrentNum 连接数
     * @param app 应用上下文
     * @param canRefreshConfigIndex 配置索引
     * @param channelListener Channel 监听
     */
    void init(long concurrentNum,Application app, String canRefreshConfigIndex, ChannelListener channelListener);

    /**
     * 设置连接刷新配置数据
     * @param canRefreshConfigIndex 配置索引
     */
    void setConnRefreshConfigData(Application app, long concurrentNum, String canRefreshConfigIndex, ChannelListener channelListener);

    /**
     * 开始拉取配置
     */
    void startRefreshConfig();
    void start(long uid);
    /**
     * 发送能力接口
     * @param root jsonObject 消息体
     */
    void send(JSONObject root);
    /**
     * 发送能力接口
     * @param root jsonObject 消息体
     * @param messageCallback 发送回调
     */
    void send(JSONObject root, MsgCallback messageCallback);
    /**
     * 发送能力接口（不重试）
     * @param root jsonObject 消息体
     * @param msgCallBack 发送回调
     */
    void sendWithoutRetry(JSONObject root, MsgCallback msgCallBack);
    /**
     * @param liveId 房间id
     * @param where 房间类型
     * @param bizData 业务数据
     * @param callback 发送回调
     */
    void send(String liveId, String where, BaseDataEntity bizData, MsgCallback callback);
    /**
     * @param liveId 房间id
     */
    void subscribe(String liveId);
    /**
     * @param liveId 房间id
     */
    void unsubscribe(String liveId);
    /**
     * 清空缓存
     */
    void clearCache();
    /**
     * 同步新连接历史消息
     */
    void syncHistoryMsg(String liveId);
    /**
     * 注册newConnection Channel监听
     */
    void registerConnStateObserver(ChannelListener connStateListener);
    /**
     * 反注册newConnection Channel监听
     */
    void unRegisterConnStateObserver(ChannelListener connStateListener);
    /**
     * 注册消息分发监听
     */
    void registerMsgDataCenterObserver(ImMessageListener msgListener);
    /**
     * 注册消息分发监听
     */
    void registerMsgDataCenterObserver(String type, String liveId, ImMessageListener msgListener);
    /**
     * 反注册消息分发监听
     */
    void unregisterMsgDataCenterObserver(ImMessageListener msgListener);
    /**
     * newConnection 是否可用
     */
    boolean isAvailable();
    /**
     * 销毁所有的连接
     */
    void stop();
}
