/*
 * Defines the callback that reports a message's outcome: success returns the reply JSON and the
 * elapsed milliseconds, and failure returns an integer result code. The constants group failure
 * codes by range, with 10xx for send failures and 20xx for connection-stage failures.
 */
package com.wellara.luban.tcpping.conn.msg;

import org.json.JSONObject;

public interface MsgCallback {

    /**
     * Shared instance whose methods do nothing, usable wherever the outcome is ignored.
     */
    MsgCallback empty = new MsgCallback() {
        @Override
        public void onSuccess(JSONObject json, long costInMills) {

        }

        @Override
        public void onFailed(int result, Throwable e, JSONObject json, long costInMills) {

        }
    };

    /**
     * Generic codes outside the 10xx and 20xx ranges.
     */
    int CODE_SUCCESS = 0;

    int CODE_FAIL = -1;

    /**
     * 20xx code 都表示连接失败
     */
    int CODE_CONNECT_HAS_START = 2001;
    int CODE_CONNECT_FAIL = 2002;
    int CODE_HANDSHAKE_FAIL = 2003;
    int CODE_LOGIN_FAIL = 2004;
    int CODE_PING_FAIL = 2005;

    /**
     * 请求超时
     */
    int CODE_SEND_TIMEOUT = 1001;

    /**
     * 发送消息时，rc4密钥还为为空。
     */
    int CODE_SEND_FAIL_RC4KEY = 1002;

    /**
     * 没有IM登录或者登录中
     */
    int CODE_SEND_FAIL_NOT_LOGIN = 1004;

    /**
     * 不合法的消息，比如为空
     */
    int CODE_SEND_FAIL_DATA_NULL = 1003;
    int CODE_NOT_INT = 1005;

    void onSuccess(JSONObject json, long costInMills);

    /**
     * The result argument carries one of the CODE_ constants above.
     */
    void onFailed(int result, Throwable cause, JSONObject jsonMessage, long costInMills);
}
