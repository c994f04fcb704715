/*
 * Applies Rc4.base with the key given at construction to byte arrays, and decryptAndUnZip also
 * passes that output to Gzip.unzip. Any exception from either call is wrapped in a
 * RuntimeException, so callers see no checked exceptions.
 */
package com.wellara.luban.tcpping.conn.utils.crypto;

import com.wellara.luban.tcpping.conn.utils.Gzip;

public class Rc4Manager {

    private final String key;

    public Rc4Manager(String key) {
        this.key = key;
    }

    // 既解压缩也会解密
    public byte[] decryptAndUnZip(byte[] data) {
        try {
            return Gzip.unzip(Rc4.base(data, key));
        } catch (Exception e) {
            //impossible
            throw new RuntimeException("impossible", e);
        }
    }

    public byte[] encrypt(byte[] data) {
        try {
            return Rc4.base(data, key);
        } catch (Exception e) {
            //impossible
            throw new RuntimeException("impossible", e);
        }
    }
}
