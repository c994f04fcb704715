/*
 * Topic strings identifying downlink IM notifications: new messages, message status changes and
 * group create, join, quit, dismiss and kick events, shared so receivers match incoming topics
 * against one set.
 */
package com.obronix.common.newimcomponent.net;

/**
 * MsgObserver 收到的下行消息类型
 */
public class ImTpConstants {
    public static final String TP_NEW_MESSAGE = "im.n.new_msg"; // 新消息
    public static final String TP_CREATE_CROUP = "im.n.create_group"; // 建群通知
    public static final String TP_JOIN_GROUP = "im.n.join_group"; // 加群通知
    public static final String TP_QUIT_GROUP = "im.n.quit_group"; // 退群通知
    public static final String TP_DISMISS_GROUP = "im.n.dismiss_group"; // 解散群通知
    public static final String TP_MSG_STATUS = "im.n.msg_status"; // 消息状态修改
    public static final String TP_KICK_OUY_GROUP = "im.n.kickout_group"; // 删除群员通知（踢人）
}
