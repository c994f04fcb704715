/*
 * Callback pair through which BusbufJsonParser delivers parsed JSON objects or an error message.
 */
package com.wellara.luban.tcpping.conn.utils.parser;

import org.json.JSONObject;

public interface ParserReceiver {

    // 这里的data结构都是json对象，不会是json数组
    void onParse(JSONObject data);

    // data一直就不是json对象，或者已经损坏
    void onError(String errorMsg);
}
