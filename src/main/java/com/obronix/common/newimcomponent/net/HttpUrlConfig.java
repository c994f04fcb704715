/*
 * Defines the string keys that name the IM HTTP operations, as public static final String
 * constants. Each value is a literal identical to its field name, not a URL or a path. Because
 * these are compile-time constants, Java copies the values into every class that uses them, so a
 * changed value only takes effect in classes compiled after the change. Renaming a field alone
 * leaves the string unchanged. The note above each key names the operation it stands for, such as
 * sending, withdrawing, read state, unread counts, group management and media upload.
 */
package com.obronix.common.newimcomponent.net;

/**
 * http接口的请求路径配置
 */
public class HttpUrlConfig {

    /**
     * Key for a conversation request that carries targets. Like every key here, its value repeats
     * its name. Code that refers to the field is checked by the compiler, while code that spells
     * the string out by hand is not.
     */
    public static final String IMCENTER_MESSAGE_V2_CONVERSATION_WITH_TARGETS = "IMCENTER_MESSAGE_V2_CONVERSATION_WITH_TARGETS";
    // 初始化
    public static final String IMCENTER_MESSAGE_V2_FIRST_SCREEN = "IMCENTER_MESSAGE_V2_FIRST_SCREEN";
    // 查询单个会话
    public static final String IMCENTER_MESSAGE_V2_FIRST_SCREEN_CONVERSATION = "IMCENTER_MESSAGE_V2_FIRST_SCREEN_CONVERSATION";
    // 发送文本消息
    public static final String IMCENTER_MESSAGE_V2_SEND = "IMCENTER_MESSAGE_V2_SEND";
    // 撤回消息
    public static final String IMCENTER_MESSAGE_V2_WITHDRAW = "IMCENTER_MESSAGE_V2_WITHDRAW";
    // 删除历史消息
    public static final String IMCENTER_MESSAGE_V2_DELETE_MSG = "IMCENTER_MESSAGE_V2_DELETE_MSG";
    // 历史消息列表
    public static final String IMCENTER_MESSAGE_V2_HISTORY_LIST = "IMCENTER_MESSAGE_V2_HISTORY_LIST";
    // 新消息列表
    public static final String IMCENTER_MESSAGE_V2_NEW_LIST = "IMCENTER_MESSAGE_V2_NEW_LIST";
    // 会话设置置顶
    public static final String IMCENTER_MESSAGE_V2_CONVERSATION_SET_TOP = "IMCENTER_MESSAGE_V2_CONVERSATION_SET_TOP";
    // 会话设置免打扰
    public static final String IMCENTER_MESSAGE_V2_CONVERSATION_SET_UNDISTURBED = "IMCENTER_MESSAGE_V2_CONVERSATION_SET_UNDISTURBED";
    // 会话已读
    public static final String IMCENTER_MESSAGE_V2_CONVERSATION_READ = "IMCENTER_MESSAGE_V2_CONVERSATION_READ";
    // 消息发送状态
    public static final String IMCENTER_MESSAGE_V2_MSG_STATUS_LIST = "IMCENTER_MESSAGE_V2_MSG_STATUS_LIST";
    // 删除会话
    public static final String IMCENTER_MESSAGE_V2_CONVERSATION_DEL = "IMCENTER_MESSAGE_V2_CONVERSATION_DEL";
    // 清空单个会话中的消息
    public static final String IMCENTER_MESSAGE_V2_CLEAR_CONVERSATION = "IMCENTER_MESSAGE_V2_CLEAR_CONVERSATION";
    // 清空所有未读的会话
    public static final String IMCENTER_MESSAGE_V2_CLEAR_ALL_UNREAD = "IMCENTER_MESSAGE_V2_CLEAR_ALL_UNREAD";
    // 获取未读消息数
    public static final String IMCENTER_MESSAGE_V2_UNREAD_COUNT = "IMCENTER_MESSAGE_V2_UNREAD_COUNT";
    // 发起会话
    public static final String IMCENTER_MESSAGE_V2_NEW_CONVERSATION = "IMCENTER_MESSAGE_V2_NEW_CONVERSATION";
    // 历史会话
    public static final String IMCENTER_MESSAGE_V2_HISTORY_CONVERSATION = "IMCENTER_MESSAGE_V2_HISTORY_CONVERSATION";
    // 创建群
    public static final String IMCENTER_MESSAGE_V2_CREATE_GROUP = "IMCENTER_MESSAGE_V2_CREATE_GROUP";
    // 加入群
    public static final String IMCENTER_MESSAGE_V2_JOIN_GROUP = "IMCENTER_MESSAGE_V2_JOIN_GROUP";
    // 退出群
    public static final String IMCENTER_MESSAGE_V2_QUIT_GROUP = "IMCENTER_MESSAGE_V2_QUIT_GROUP";
    // 解散群
    public static final String IMCENTER_MESSAGE_V2_GROUP_DISMISS = "IMCENTER_MESSAGE_V2_GROUP_DISMISS";
    // 群成员列表
    public static final String IMCENTER_MESSAGE_V2_GROUP_MEMBERS = "IMCENTER_MESSAGE_V2_GROUP_MEMBERS";
    // 图片上传（IM）
    public static final String IMAGE_UPLOAD_IM = "IMAGE_UPLOAD_IM";
    // 音频上传（IM）
    public static final String MEDIA_UPLOAD = "MEDIA_UPLOAD";
    // 踢群成员
    public static final String IMCENTER_MESSAGE_V2_KICKOUT_GROUP = "IMCENTER_MESSAGE_V2_KICKOUT_GROUP";
}
