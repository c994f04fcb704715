/*
 * Default matching: the deprecated id methods write and read an "id" field inside the JSON object
 * under key "b", and isSeqResponse compares packet sequence numbers. A single shared instance is
 * exposed as outInstance.
 */
package com.wellara.luban.comm.conn.extend.send;

import android.text.TextUtils;

import com.wellara.luban.comm.conn.core.codec.packet.InKeConnPacket;

import org.json.JSONException;
import org.json.JSONObject;

class DefaultCallbackSupport implements CallbackSupport {
    static final DefaultCallbackSupport outInstance = new DefaultCallbackSupport();

    @Deprecated
    @Override
    public void addMsgId(Msg msg, String id) {
        JSONObject json = msg.data;
        putId(id, json);
    }

    @Deprecated
    private void putId(String id, JSONObject json) {
        // If the data has no "b" object, the id is silently not added.
        JSONObject body = json.optJSONObject("b");
        if (body != null) {
            try {
                body.put("id", id);
            } catch (JSONException e) {
                // put fails only for a null name or a non-finite number, neither possible with the
                // key "id" and a string value.
                throw new RuntimeException("impossible", e);
            }
        }
    }

    /**
     * 获取id
     */
    @Deprecated
    private String getId(JSONObject json) {
        JSONObject body = json.optJSONObject("b");
        return body != null ? body.optString("id") : null;
    }

    @Deprecated
    @Override
    public boolean isBusinessResponse(Msg msg, JSONObject json) {
        // TextUtils.equals treats two nulls as equal, so JSON without "b" matches a message whose
        // id is null.
        return TextUtils.equals(msg.id, getId(json));
    }

    @Override
    public boolean isSeqResponse(InKeConnPacket request, InKeConnPacket response) {
        // Either seq being null means no match; otherwise the int values are compared, e.g. seq 7
        // on both sides matches.
        return request.seq != null && response.seq != null && request.seq.intValue() == response.seq.intValue();
    }
}
