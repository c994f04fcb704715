/*
 * Contract for a long-lived messaging connection. It is set up with an Application and a
 * NvwaConfigBuilder, then bound to a user with onLogin. It offers sending JSON messages with
 * callbacks, topic subscription, push-listener registration, history sync and connection-state
 * observers. The interface itself enforces no call order.
 */
package com.obronix.common.core.api;

import android.app.Application;

import com.wellara.luban.comm.conn.extend.send.MsgCallback;
import app.msg.ImMessageListener;
import app.net.protocol.ChannelListener;

import org.json.JSONObject;

public interface NvwaCommonService {
    // 初始化
    void init(Application application, NvwaConfigBuilder builder);

    // 登录
    void onLogin(long uid, String session);

    // 注销
    void logout();

    // 清缓存
    void clearCache();

    // 连接是否可用
    boolean isAvailable();

    // 开始刷新配置
    void startRefreshConfig();

    // 发送消息
    void sendMessage(final JSONObject sendData, final MsgCallback callback);

    /**
     * Overload of sendMessage with an extra followRefreshCheck flag, which the two-argument form
     * lacks; what the flag changes is left to the implementing class.
     */
    void sendMessage(final JSONObject sendData, final MsgCallback callback, boolean followRefreshCheck);

    // 订阅
    void subscribe(String topicId);

    // 取消订阅
    void unsubscribe(String topicId);

    // 注册监听消息推送
    void registerMsgDataCenterObserver(String observerName, String topicId, ImMessageListener messageListener);

    // 注销监听消息推送
    void unregisterMsgDataCenterObserver(ImMessageListener messageListener);

    // 設置連接刷新配置數據
    void setConnRefreshConfigData(Application application, NvwaConfigBuilder builder);

    // 同步历史消息
    void syncHistoryMsg(String topicId);

    // 註冊
    void registerConnStateObserver(ChannelListener listener);

    // 反註冊
    void unRegisterConnStateObserver(ChannelListener listener);
}
