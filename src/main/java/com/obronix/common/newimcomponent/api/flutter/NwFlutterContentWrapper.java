package com.obronix.common.newimcomponent.api.flutter;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.net.model.BaseMessageContent;

import java.util.Map;

/**
 * Flutter 注册的消息类型的内容: 各字段以 Map 原样传递
 */
public class NwFlutterContentWrapper extends BaseMessageContent {

    @SerializedName("real_data_content_only_for_flutter")
    public Map realDataContent;
}
