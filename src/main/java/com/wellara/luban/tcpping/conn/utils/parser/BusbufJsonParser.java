/*
 * Parses JSON text and hands each JSON object it yields to a ParserReceiver, or reports failure
 * through onError. When the root has a bus_buf node, that node's object, or each object in its
 * array, is delivered in place of the root. Otherwise the root itself is delivered.
 */
package com.wellara.luban.tcpping.conn.utils.parser;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusbufJsonParser {

    private final static String TAG = "TcpPing_BusbufJsonParser";

    private static final String KEY_BUS_BUF = "bus_buf";

    /**
     * 该方法仅为了解析比如 data = {"bus_buf":{}} 等只有bus_buf的json对象, 如果有其他对象, 则会尝试忽略
     *
     * @param data     数据体
     * @param receiver 解析结果接收器
     */
    public static void parse(String data, ParserReceiver receiver) {
        // Null or empty text is reported as an error, and no parsing is attempted.
        if (TextUtils.isEmpty(data)) {
            receiver.onError("数据体为空");
            return;
        }
        try {
            final JSONObject root = new JSONObject(data);
            // opt gives null when the key is absent, which selects the whole-root branch below.
            Object busBufNode = root.opt(KEY_BUS_BUF);
            if (busBufNode != null) {
                // dispatch bus_buf
                if (busBufNode instanceof JSONObject) {
                    receiver.onParse(((JSONObject) busBufNode));
                } else if (busBufNode instanceof JSONArray) {
                    dispatchJsonArray(((JSONArray) busBufNode), receiver);
                } else {
                    // 此时不能忽略, 有可能丢失数据
                    receiver.onError("bus_buf节点的数据必须是对象或者数组，而目前为：" + busBufNode.toString());
                }
            } else {
                // dispatch other json
                receiver.onParse(root);
            }
        } catch (JSONException e) {
            receiver.onError("数据解析异常, 具体请查阅控制台日志");
            IKLog.e(TAG, "数据解析异常, 具体请查阅控制台日志");
            e.printStackTrace();
        }
    }

    /**
     * Delivers each object element separately and only logs the others. A single onError is raised
     * when the array is empty or holds no objects, so a receiver gets either some onParse calls or
     * one error. Example: [{"a":1}, 5] gives one onParse and a log line for index 1.
     */
    private static void dispatchJsonArray(JSONArray jsonArray, ParserReceiver receiver) {
        if (jsonArray.length() == 0) {
            receiver.onError("数据异常，bus_buf数组为空");
            return;
        }
        // 记录json数组有效元素
        int validItemCount = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            Object item = jsonArray.opt(i);
            if (item instanceof JSONObject) {
                validItemCount++;
                // 逐个解析
                receiver.onParse(((JSONObject) item));
            } else {
                // 忽略非 JSONObject
                IKLog.e(TAG, "bus_buf数组第" + i + "个数据不是对象，不合法，已经过滤");
            }
        }
        if (validItemCount == 0) {
            receiver.onError("数据异常，bus_buf数组的数据不合规");
        }
    }
}
