/*
 * Builds the client's handshake request. The constructor fixes a public key id, a random key and
 * an MD5 text of the uid. getEncryptedBodyBytes packs the two keys with length prefixes, encrypts
 * them through the configuration's RSA manager, and puts a clear version and key id in front.
 * getHeaders supplies a re-ack header sent alongside the body. getRawRandomKey exposes the
 * plaintext random key to the caller.
 */
package com.wellara.luban.comm.conn.conn.channel.action.handshake;

import com.wellara.luban.comm.conn.ConnectionConfiguration;
import com.wellara.luban.comm.conn.core.uint.UInt16;
import com.wellara.luban.comm.conn.core.uint.UInt64;
import com.wellara.luban.comm.conn.core.uint.UInt8;
import com.wellara.luban.comm.conn.core.util.ConnLog;
import com.wellara.luban.comm.conn.core.util.ConnUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class HandshakeRequest {

    private static final String TAG = "HandshakeRequest";

    /**
     * Protocol version, written as the first two bytes of every body.
     */
    private static final UInt16 VER = UInt16.of(1);

    private static final Charset UTF_8 = Charset.forName("utf-8");

    private final ConnectionConfiguration configuration;
    private UInt16 ver = VER;
    private UInt8 no;   // rsa 的公钥的版本
    private UInt16 random_key_len;
    private byte[] random_key;

    private UInt16 com_len;
    private byte[] key;

    String rawRandomKey;

    HandshakeRequest(UInt64 uid, ConnectionConfiguration configuration) {
        this.configuration = configuration;
        this.no = UInt8.of(configuration.getRsaManager().getPublicKey().publicId);

        // The random key is generated once per instance, so repeated calls to
        // getEncryptedBodyBytes carry the same key.
        this.rawRandomKey = ConnUtils.genRandomStr(8);
        this.random_key = rawRandomKey.getBytes(UTF_8);
        this.random_key_len = UInt16.of(random_key.length);

        // key is the lowercase MD5 text of the uid plus a fixed suffix, and com_len is its UTF-8
        // byte count.
        this.key = getUidMd5(uid.rawValue).getBytes(UTF_8);
        this.com_len = UInt16.of(key.length);
    }

    String getRawRandomKey() {
        return rawRandomKey;
    }

    JSONObject getHeaders() {
        JSONObject headers = new JSONObject();
        try {
            headers.put("re-ack", "true");
        } catch (JSONException e) {
            ConnLog.e(TAG, "添加re-ack发生异常", e);
        }
        return headers;
    }

    // ver(uint16) + no(uint8) + rsa(com_len(uint16) + key + random_key_len(uint16) + random_key)
    byte[] getEncryptedBodyBytes() {
        // Plaintext layout is a 2-byte key length, the key, a 2-byte random key length, then the
        // random key. For example, a 32-byte key and an 8-byte random key give 2+32+2+8 = 44
        // bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(2 + key.length + 2 + random_key.length);
        com_len.writeToByteBuffer(byteBuffer);
        byteBuffer.put(key);
        random_key_len.writeToByteBuffer(byteBuffer);
        byteBuffer.put(random_key);

        // array() returns the whole backing array, which the allocation sized exactly, so no
        // trailing zero bytes are encrypted.
        byte[] dataArr = byteBuffer.array();
        byte[] encryptedArr = configuration.getRsaManager().encrypt(dataArr);

        // Outer body is 2 bytes of version and 1 byte of key id, left unencrypted, followed by the
        // ciphertext.
        ByteBuffer support = ByteBuffer.allocate(2 + 1 + encryptedArr.length);
        ver.writeToByteBuffer(support);
        no.writeToByteBuffer(support);
        support.put(encryptedArr);
        return support.array();
    }

    private static String getUidMd5(long uid) {
        String str = uid + "::REPLACE_WITH_SALT";
        // Locale.ENGLISH keeps the lowercasing independent of the device locale.
        return ConnUtils.md5(str).toLowerCase(Locale.ENGLISH);
    }

}
