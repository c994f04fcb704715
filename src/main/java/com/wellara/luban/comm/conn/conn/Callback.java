/*
 * Reports the result of a connection-level request: a JSON body on success, or a code, a throwable
 * and an optional body on failure. The failure codes are grouped as 1001–1005 for sending,
 * 2001–2004 for connect, handshake and login, and 3001–3004 for subscription failures.
 */
package com.wellara.luban.comm.conn.conn;

import org.json.JSONObject;

public interface Callback {

    void onSuccess(JSONObject body);

    void onFail(int code, Throwable e, JSONObject body);

    int CODE_FAIL                           = -1;
    int CODE_SUCCESS                        = 0;

    int CODE_SEND_TIMEOUT                   = 1001;//发送消息全局超时
    int CODE_SEND_FAIL_RC4KEY               = 1002;
    int CODE_SEND_FAIL_DATA_NULL            = 1003;
    int CODE_SEND_FAIL_NOT_LOGIN            = 1004;
    int CODE_NOT_INT                        = 1005;

    int CODE_CONNECT_HAS_START              = 2001;///已经建立连接
    int CODE_NO_CONNECT                     = 2002;//未建立连接
    int CODE_HANDSHAKE_FAIL                 = 2003;
    int CODE_LOGIN_FAIL                     = 2004;

    //订阅相关
    int CODE_SUBSCRIBE                      = 6001; //订阅
    int CODE_SUBSCRIBE_FAIL_ID              = 3001; // 订阅失败 未取到订阅的id
    int CODE_SUBSCRIBE_FAIL_SERVER          = 3002; //订阅失败 服务侧返回code!=0
    int CODE_UNSUBSCRIBE_FAIL_ID            = 3003; // 解除订阅失败 未取到解除订阅的id
    int CODE_UNSUBSCRIBE_FAIL_SERVER        = 3004; //解除订阅失败 服务侧返回code!=0

    /**
     * A stateless no-op shared by all callers that do not need the result, as ConnManager does
     * when resubscribing.
     */
    Callback empty = new Callback() {
        @Override
        public void onSuccess(JSONObject body) {

        }
        @Override
        public void onFail(int code, Throwable e, JSONObject body) {
        }
    };

    /**
     * Both helpers do nothing for a null callback, so callers need no null check of their own.
     */
    static void callFailed(Callback callback, int code, Throwable t, JSONObject body) {
        if (callback != null) {
            callback.onFail(code, t, body);
        }
    }

    static void callSuccess(Callback callback, JSONObject body) {
        if (callback != null) {
            callback.onSuccess(body);
        }
    }
}
