/*
 * Wraps one RC4 key and runs byte arrays through Rc4Util with it, turning any checked failure into
 * an unchecked RuntimeException. Encrypt and decrypt make the identical call with the same key.
 */
package com.wellara.luban.comm.conn.core.crypto;

import com.wellara.luban.comm.conn.core.util.Gzip;

import app.conn.crypto.Rc4Util;

public class Rc4Manager {
    private final String key;

    public Rc4Manager(String key) {
        this.key = key;
    }

    /**
     * Decrypts first and then gunzips the result, so the body must have been compressed before it
     * was encrypted.
     */
    @Deprecated
    public byte[] decryptAndUnZip(byte[] body) {
        try {
            return Gzip.unzip(Rc4Util.rc4Crypt(body, key));
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }

    public byte[] decrypt(byte[] body) {
        try {
            return Rc4Util.rc4Crypt(body, key);
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }

    public byte[] encrypt(byte[] bytes) {
        try {
            return Rc4Util.rc4Crypt(bytes, key);
        } catch (Exception e) {
            throw new RuntimeException("impossible", e);
        }
    }
}
