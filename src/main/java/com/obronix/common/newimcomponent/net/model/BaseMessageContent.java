package com.obronix.common.newimcomponent.net.model;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 消息内容基类: 文本消息的内容即 content; 其他类型的内容类继承它
 */
public class BaseMessageContent implements ProguardKeep {

    @SerializedName("content")
    public String content;

    public BaseMessageContent() {
    }
}
