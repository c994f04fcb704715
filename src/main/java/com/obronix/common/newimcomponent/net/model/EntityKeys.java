/*
 * String keys for a message's content and type, a conversation's last message content and type,
 * and a user info type.
 */
package com.obronix.common.newimcomponent.net.model;

/**
 * IM的entity的key
 */
public class EntityKeys {
    public static final String MSG_CONTENT_KEY = "content";
    public static final String MSG_CONTENT_TYPE_KEY = "type";
    public static final String CONVERSATION_CONTENT = "last_msg_content";
    public static final String CONVERSATION_CONTENT_TYPE = "last_msg_type";

    public static final String USER_INFO_TYPE = "user_info_type";
}
