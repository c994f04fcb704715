/*
 * Wraps a MsgCallback so that a successful reply can be checked for an error code and redirected
 * to the failure path. A null callback makes both events do nothing.
 */
package com.obronix.common.core.third;

import com.wellara.luban.comm.conn.extend.send.MsgCallback;

import org.json.JSONObject;

public class ConnectionInterfaceClosure implements MsgCallback {

    public final MsgCallback callback;
    public final boolean careMsgCode;
    public final ConnectionInterface connection;

    public ConnectionInterfaceClosure(ConnectionInterface connection, MsgCallback callback, boolean careMsgCode) {
        this.connection = connection;
        this.callback = callback;
        this.careMsgCode = careMsgCode;
    }
    /**
     * err is checked only when careMsgCode is set, the reply is non-null and it holds an object
     * under "b". For example, {"b":{"err":7,"c":"x"}} calls onFail(7, Throwable("x")) and skips
     * onSuccess. A missing err reads as 0 and passes through.
     */
    @Override
    public void onSuccess(JSONObject jsonObject) {
        if (callback != null) {
            if (careMsgCode && jsonObject != null) {
                JSONObject bJson = jsonObject.optJSONObject("b");
                if (bJson!=null) {
                    int err = bJson.optInt("err");
                    String c = bJson.optString("c");
                    if (err != 0) {
                        onFail(err, new Throwable(c != null ? c : ""));
                        return;
                    }
                }
            }

            callback.onSuccess(jsonObject);
        }
    }

    @Override
    public void onFail(int i, Throwable throwable) {
        if (callback != null) {
            callback.onFail(i, throwable);
        }
    }
}
