/*
 * Immutable pairing of an integer public key id with its key string, made directly or parsed from
 * JSON. toString prints both values.
 */
package com.wellara.conn.core.crypto;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class RsaKey {
    public final int publicId;
    public final String publicKey;

    public RsaKey(int publicId, String publicKey) {
        this.publicId = publicId;
        this.publicKey = publicKey;
    }

    /**
     * Reads integer public_id and string public_key. Malformed text, or a missing or mistyped
     * field, raises JSONException, which is rethrown unchecked as RuntimeException.
     */
    public static RsaKey fromJson(String publicKeyJson) {
        try {
            JSONObject jsonObject = new JSONObject(publicKeyJson);
            int publicId = jsonObject.getInt("public_id");
            String publicKey = jsonObject.getString("public_key");
            return new RsaKey(publicId, publicKey);
        } catch (JSONException e) {
            // should not reach here
            throw new RuntimeException("impossible", e);
        }
    }

    @Override
    public String toString() {
        return "RsaKey{" +
                "publicId=" + publicId +
                ", publicKey='" + publicKey + '\'' +
                '}';
    }
}
