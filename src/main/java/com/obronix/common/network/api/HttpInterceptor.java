/*
 * Callback contract for global handling of parsed error codes and jump dialogs from responses.
 */
package com.obronix.common.network.api;

public interface HttpInterceptor {
    /**
     * 在RspNvwaDefault解析出errorCode与errorMsg后回调该接口
     */
    void excute(int errorCode, String errorMsg);

    /**
     * 返回数据中带有含url的jump信息时回调，用于弹出全局弹框
     */
    void excuteGlobalDialog(JumpEntity jumpEntity);
}
