package com.obronix.common.nvwa_im.entity;

import com.obronix.common.newimcomponent.api.model.NWChatMessageEntity;

import java.util.Map;

/**
 * Flutter 侧的消息: userInfo 为 Map
 */
public class NWChatMessageEntityForFlutter extends NWChatMessageEntity<Map> {
}
