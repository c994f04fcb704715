package com.obronix.common.newimcomponent.api.flutter;

import com.obronix.common.newimcomponent.api.model.NWImBaseUserInfoEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 把文本、图片、语音、@ 消息的字段放进 Flutter 的内容 Map
 */
public class ImFlutterDataUtils {

    public static void wrapFlutterTextContent(NwFlutterContentWrapper wrapper, String text) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", text);
        wrapper.realDataContent = map;
    }

    public static void wrapFlutterImageContent(NwFlutterContentWrapper wrapper, String path, int width, int height, String extend) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", path);
        map.put("width", width);
        map.put("height", height);
        map.put("extend", extend);
        wrapper.realDataContent = map;
    }

    public static void wrapFlutterVoiceContent(NwFlutterContentWrapper wrapper, String path, double duration, String extend) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", path);
        map.put("duration", duration);
        map.put("extend", extend);
        wrapper.realDataContent = map;
    }

    public static void wrapFlutterAtContent(NwFlutterContentWrapper wrapper, String text, List<NWImBaseUserInfoEntity> users, int type) {
        Map<String, Object> map = new HashMap<>();
        map.put("content", text);
        map.put("users", users);
        map.put("type", type);
        wrapper.realDataContent = map;
    }
}
