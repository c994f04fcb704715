package com.wellara.luban.comm.conn.core.crypto;

public interface RsaManager {

    byte[] encrypt(byte[] bytes) ;

    RsaKey getPublicKey();

    void setPublicKey(RsaKey rsaKey);

}
