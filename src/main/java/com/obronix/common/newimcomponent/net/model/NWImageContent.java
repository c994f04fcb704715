package com.obronix.common.newimcomponent.net.model;

/**
 * 图片消息内容: content 为图片地址
 */
public class NWImageContent extends BaseMessageContent {
    public String extend;
    public int width;
    public int height;
}
