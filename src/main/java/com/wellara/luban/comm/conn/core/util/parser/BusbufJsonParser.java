/*
 * Splits a JSON payload into individual message objects and hands each one to a ParserReceiver. A
 * string is first parsed into a JSONObject. If that object has no bus_buf key, the whole object is
 * one message. If bus_buf is an object, that object is the message; if it is an array, each object
 * element is delivered in order. Malformed input is reported through receiver.onError with a
 * readable reason rather than thrown.
 */
package com.wellara.luban.comm.conn.core.util.parser;

import android.text.TextUtils;

import com.quavatro.ingkee.logger.IKLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusbufJsonParser {
  private static final String TAG = "LubanComm_BusbufJsonParser";
  private static final String KEY_BUS_BUF = "bus_buf";

  public static void parse(String text, ParserReceiver receiver) {
    // TextUtils.isEmpty is true for both null and "", so neither reaches the JSON constructor.
    if (TextUtils.isEmpty(text)) {
      receiver.onError("数据体为空");
      return;
    }
    try {
      JSONObject jsonObject = new JSONObject(text);
      //如果有busbuf字段，bus节点必须是json对象或者jsonArray，否则不合规
      parse(jsonObject, receiver);
    } catch (JSONException e) {
      receiver.onError("数据解析异常, 具体请查阅控制台日志");
      IKLog.e(TAG, "数据解析异常, 具体请查阅控制台日志 e = " + e, new Object[0]);
      e.printStackTrace();
    }
  }

  public static void parse(JSONObject jsonObject, ParserReceiver receiver) {
    if (jsonObject == null) {
      return;
    }
    // opt gives Java null only when the key is absent. A present "bus_buf": null comes back as
    // JSONObject.NULL, so it falls into the error branch below, as does {"bus_buf": 5}.
    Object tmp = jsonObject.opt(KEY_BUS_BUF);
    if (tmp == null) {
      // 没有busbuf,顶级json视为一个消息处理
      receiver.onParse(jsonObject);
    } else {
      //如果有busbuf字段，bus节点必须是json对象或者jsonArray，否则不合规
      if (tmp instanceof JSONObject) {
        JSONObject busbufJo = (JSONObject) tmp;
        receiver.onParse(busbufJo);
      } else if (tmp instanceof JSONArray) {
        JSONArray busbufJa = (JSONArray) tmp;
        dispatchJsonArray(busbufJa, receiver);
      } else {
        receiver.onError("bus_buf节点的数据必须是对象或者数组，而目前为：" + tmp.toString());
      }
    }
  }

  /**
   * 逐个分发数组中的对象，非对象元素被过滤
   */
  private static void dispatchJsonArray(JSONArray dataArray, ParserReceiver receiver) {
    int len = dataArray.length();
    // An empty array is treated as an error rather than silently producing zero onParse calls.
    if (len == 0) {
      receiver.onError("数据异常，bus_buf数组为空");
      return;
    }
    int validDataCount = 0;
    // For [{"a":1}, 2, {"b":2}] this makes two onParse calls and logs index 1 as filtered.
    for (int i = 0; i < len; i++) {
      Object object = dataArray.opt(i);
      if (object instanceof JSONObject) {
        validDataCount++;
        receiver.onParse((JSONObject) object);
      } else {
        IKLog.e(TAG, "bus_buf数组第" + i + "个数据不是对象，不合法，已经过滤", new Object[0]);
      }
    }
    // onError fires only when no element was an object, so partial success reports no error.
    if (validDataCount == 0) {
      receiver.onError("数据异常，bus_buf数组的数据不合规");
    }
  }
}
