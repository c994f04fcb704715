/*
 * Parses the server's handshake reply, a JSON object whose "key" string is exposed through the key
 * field.
 */
package com.wellara.luban.tcpping.conn.phase.handshake;

import org.json.JSONException;
import org.json.JSONObject;

//{"key":"..."}
class HandshakeResponse {

    final String key;

    private HandshakeResponse(String key) {
        this.key = key;
    }

    static HandshakeResponse fromJson(String jsonStr) {
        // Malformed JSON or a missing "key" raises JSONException, which is rethrown as an
        // unchecked RuntimeException, so callers see no checked exception.
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            String key = jsonObject.getString("key");
            return new HandshakeResponse(key);
        } catch (JSONException e) { //impossible here
            throw new RuntimeException("impossible", e);
        }
    }

    @Override
    public String toString() {
        return "Response{" +
                "key='" + key + '\'' +
                '}';
    }
}
