/*
 * Holds the IM notification event names in one public constant array: new message, and group
 * created, dismissed, quit, kicked out and joined.
 */
package app.flutter;

public class ImEventChannels {

    /**
     * 事件名称定义
     */
    public static final String[] eventNames = new String[]{
            "im.n.new_msg",          // 新消息
            "im.n.create_group",     // 群组创建
            "im.n.dismiss_group",    // 群组解散
            "im.n.quit_group",       // 退出群
            "im.n.kickout_group",    // T出群
            "im.n.join_group",       // 新用户入群
    };
}
