/*
 * Declares encrypt and decrypt operations, each mapping one byte array to another.
 */
package com.wellara.luban.comm.conn.conn;

public interface IEncrypt {

    byte[] encrypt(byte[] data);

    byte[] decrypt(byte[] data);
}
