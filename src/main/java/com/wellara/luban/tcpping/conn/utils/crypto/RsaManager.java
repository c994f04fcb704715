/*
 * Contract for encrypting bytes with a public key that callers can replace and read back as an
 * RsaKey.
 */
package com.wellara.luban.tcpping.conn.utils.crypto;

public interface RsaManager {

    // Rsa加密
    byte[] encrypt(byte[] data);

    // 设置公钥
    void setPublicKey(RsaKey key);

    // 获取公钥
    RsaKey getPublicKey();
}
