/*
 * Parses the handshake reply JSON and keeps only its "key" string. Malformed JSON or a missing
 * "key" becomes an unchecked RuntimeException wrapping the JSONException, so callers handle no
 * checked exception.
 */
package com.wellara.luban.comm.conn.conn.channel.action.handshake;

import org.json.JSONException;
import org.json.JSONObject;

class HandshakeResponse {

    final String key;

    private HandshakeResponse(String key) {
        this.key = key;
    }

    static HandshakeResponse fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String key = object.getString("key");
            return new HandshakeResponse(key);
        } catch (JSONException err) {
            throw new RuntimeException("impossible", err);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Response{");
        sb.append("key='").append(key).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
