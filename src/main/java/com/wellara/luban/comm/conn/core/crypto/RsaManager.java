/*
 * Interface for RSA encryption with a public key that can be read and replaced.
 */
package com.wellara.luban.comm.conn.core.crypto;

import com.wellara.conn.core.crypto.RsaKey;

public interface RsaManager {

    byte[] encrypt(byte[] bytes) ;

    RsaKey getPublicKey();

    void setPublicKey(RsaKey rsaKey);

}
