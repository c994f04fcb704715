/*
 * Implements RsaManager by keeping the public key and its id in private SharedPreferences. Until
 * setPublicKey stores a key, the built-in key string and id 1 are used. encrypt reads the current
 * key and derives a key string from it and the data through RsaUtils.encryUAC. It parses that
 * string with RsaUtils.getPublicKey and encrypts the data with the result.
 */
package com.wellara.luban.tcpping.conn.utils.rsa;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.luban.tcpping.conn.utils.crypto.RsaKey;
import com.wellara.luban.tcpping.conn.utils.crypto.RsaManager;

public class InKeRsaManager implements RsaManager {

    private static final String TAG = "tph";
    private static final String PREF = "RSA-PREF";
    private static final String KEY_PUBLIC_ID = "PUBLIC_ID";
    private static final String KEY_PUBLIC_KEY = "PUBLIC_KEY";

    /**
     * Default returned by getPublicKey while no key has been stored.
     */
    private static final String PUBLIC_KEY =
            "WSQpWK0QMCaQCSl3NAOLKAEKK4QXKNMLsAULqANsEWnOg/kwLblL+ffcQlj4jQ6MCtbxP8QwU1DiXlx"
                    + "t7ZR7qMbzTwBGe0l/YtYMD6BmAo4ffD56iugaKaV+RRNSoRjookhIRTMpSZzLWHgZqTE49jyPQYzQCzd"
                    + "cSiqXbSEpQ1Ie2T/1FBXsDoPYvzFo8eaXiY51KFQBCgGPD+xbzgSNKAKL";

    private Context context;

    public InKeRsaManager(Context context) {
        this.context = context;
    }

    @Override
    public byte[] encrypt(byte[] data) {
        // 混淆的公钥
        String publicKeyEncy = RsaUtils.encryUAC(getPublicKey().publicKey, data);
        try {
            // 使用公钥加密
            return RsaUtils.encrypt(data, RsaUtils.getPublicKey(publicKeyEncy));
        } catch (Exception e) {
            throw new RuntimeException("RSA 问题", e);
        }
    }

    @Override
    public void setPublicKey(RsaKey key) {
        SharedPreferences pref = getPref();
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // a following getPublicKey already sees the new id and key.
        pref.edit().putInt(KEY_PUBLIC_ID, key.publicId).putString(KEY_PUBLIC_KEY, key.publicKey).apply();
    }

    @Override
    public RsaKey getPublicKey() {
        SharedPreferences pref = getPref();
        String publicKey = pref.getString(KEY_PUBLIC_KEY, PUBLIC_KEY);
        int publicId = pref.getInt(KEY_PUBLIC_ID, 1);
        return new RsaKey(publicId, publicKey);
    }


    private SharedPreferences getPref() {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }
}
