/*
 * Result callback for a sent message, with a no-op instance and result codes that can be passed to
 * onFail.
 */
package com.wellara.luban.comm.conn.extend.send;

import org.json.JSONObject;

public interface MsgCallback {
    /**
     * No-op callback for callers that ignore the outcome.
     */
    MsgCallback empty = new MsgCallback() {
        @Override
        public void onSuccess(JSONObject responseJson) {
        }

        @Override
        public void onFail(int resCode, Throwable throwable) {
        }
    };

    /**
     * 当服务器返回成功
     */
    void onSuccess(JSONObject responseJson);

    /**
     * 当服务器返回失败
     */
    void onFail(int resCode, Throwable throwable);


    int CODE_SEND_FAIL = -1;
    /**
     * 发送超时
     */
    int CODE_SEND_TIMEOUT = 1001;
}
