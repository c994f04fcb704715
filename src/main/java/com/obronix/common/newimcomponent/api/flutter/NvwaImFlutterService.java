package com.obronix.common.newimcomponent.api.flutter;

/**
 * Flutter 侧的 IM 服务: 注册 Flutter 的消息类型
 */
public interface NvwaImFlutterService {

    /**
     * 该类型的消息内容交给 Flutter (NwFlutterContentWrapper)
     */
    void registerFlutterContentType(int contentType);
}
