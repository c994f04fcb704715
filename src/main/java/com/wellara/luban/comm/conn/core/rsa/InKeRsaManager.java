/*
 * Holds the RSA public key and its id in the private SharedPreferences file "RSA-PREF", falling
 * back to a built-in key string with id 1 until setPublicKey stores one. encrypt always reads the
 * current key through getPublicKey, so a newly stored key is used on the next call.
 */
package com.wellara.luban.comm.conn.core.rsa;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.conn.core.crypto.RsaKey;
import com.wellara.luban.comm.conn.core.crypto.RsaManager;

import net.selvarel.RsaUtil;

public class InKeRsaManager implements RsaManager {
    private static final String TAG = "a";
    private static final String PREF = "RSA-PREF";
    private static final String KEY_PUBLIC_ID = "PUBLIC_ID";
    private static final String KEY_PUBLIC_KEY = "PUBLIC_KEY";

    private static final String PUBLIC_KEY = "WSQpWK0QMCaQCSl3NAOLKAEKK4QXKNMLsAU" +
                        "LqANsEWnOg/kwLblL+ffcQlj4jQ6MCtbxP8QwU1DiXlxt7ZR7q" +
                        "MbzTwBGe0l/YtYMD6BmAo4ffD56iugaKaV+RRNSoRjookhIRTM" +
                        "pSZzLWHgZqTE49jyPQYzQCzdcSiqXbSEpQ1Ie2T/1FBXsDoPYv" +
                        "zFo8eaXiY51KFQBCgGPD+xbzgSNKAKL";

    private Context context;

    public InKeRsaManager(Context context) {
        this.context = context;
    }

    @Override
    public byte[] encrypt(byte[] bytes) {
        // The stored key string is passed through RsaUtil.rotatedKey together with the input
        // bytes, and that result, not the stored string itself, is parsed into the public key.
        String encodedString = RsaUtil.rotatedKey(getPublicKey().publicKey, bytes);
        try {
            return RsaUtil.rsaEncrypt(bytes, RsaUtil.parsePublicKey(encodedString));
        } catch (Exception e) {
            throw new RuntimeException("RSA 问题", e);
        }
    }


    @Override
    public void setPublicKey(RsaKey rsaKey) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getPublicKey in this process already returns the new key.
        getPref().edit()
                .putInt(KEY_PUBLIC_ID, rsaKey.publicId)
                .putString(KEY_PUBLIC_KEY,rsaKey.publicKey)
                .apply();
    }

    @Override
    public RsaKey getPublicKey() {
        SharedPreferences pref = getPref();
        // Both values have defaults, so this never returns a null key; the id and the key are read
        // separately.
        String m = pref.getString(KEY_PUBLIC_KEY, PUBLIC_KEY);
        int e = pref.getInt(KEY_PUBLIC_ID, 1);
        return new RsaKey(e, m);
    }

    private SharedPreferences getPref() {
        return context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }
}
