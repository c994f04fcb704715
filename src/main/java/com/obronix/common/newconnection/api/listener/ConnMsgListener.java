package com.obronix.common.newconnection.api.listener;

import com.obronix.common.newconnection.api.entity.MsgItemResEntity;

/**
 * 长连接业务消息（按事件分发的 ms 条目）的监听
 */
public interface ConnMsgListener {
    void onHandleMessage(String event, MsgItemResEntity msgItem);
}
