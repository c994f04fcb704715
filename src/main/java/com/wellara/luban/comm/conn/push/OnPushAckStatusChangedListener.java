package com.wellara.luban.comm.conn.push;

import java.util.List;

/**
 * @description: push ack 的状态监听
 */
public interface OnPushAckStatusChangedListener {

    /**
     * 收到需要AckCmd的消息
     * 触发时间点：接收到消息
     *
     * @param uid    用户identity
     * @param idList 待确认的消息
     */
    void onPushArrive(long uid, List<String> idList);

    /**
     * 有确认回执消息
     * 触发时间点：服务器已收到ack消息并回执确认消息的时候
     *
     * @param uid    用户identity
     * @param idList 待确认的消息
     */
    void onRevAckResult(long uid, List<String> idList);

    /**
     * 发送ack消息的状态回执
     * 触发时间点：发送ack消息到服务器的时候
     *
     * @param uid    用户identity
     * @param idList 待确认的消息 ID 集合
     * @param err    状态, 1 或者 0
     * @param cause  异常信息
     */
    void onSendSynResult(long uid, List<String> idList, int err, Throwable cause);
}
