/*
 * Result callback; empty is a no-op for callers needing none.
 */
package com.wellara.luban.comm.api;

import org.json.JSONObject;

public interface ConnCallback {
    int CODE_SUCCESS = 0;
    ConnCallback empty = (code, msg, obj) -> {
    };

    void onResponse(int code, String msg, JSONObject obj);
}
