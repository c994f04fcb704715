package com.quavatro.ingkee.storage.pickle;

/**
 * How a stored value is encrypted; the key is the value's storage key.
 */
public interface Encryption {
    String encrypt(String key, String value) throws Exception;

    String decrypt(String key, String encryptedValue) throws Exception;
}
