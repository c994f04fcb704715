package net.selvarel;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.conn.core.crypto.RsaKey;

import app.conn.crypto.RsaCipher;

public class RsaKeyStore implements RsaCipher {
    public Context context;

    public RsaKeyStore(Context context) {
        this.context = context;
    }

    @Override
    public byte[] encrypt(byte[] data) {
        RsaKey key = getKey();
        String pack = RsaUtil.rotatedKey(key.publicKey,data);
        try {
            return RsaUtil.rsaEncrypt(data, RsaUtil.parsePublicKey(pack));
        } catch (Exception e) {
            throw new RuntimeException("RSA 问题", e);
        }
    }

    public final SharedPreferences getPreferences() {
        return context.getSharedPreferences("RSA-PREF", Context.MODE_PRIVATE);
    }

    @Override
    public void setKey(RsaKey value) {
        getPreferences().edit().putInt("PUBLIC_ID", value.publicId).putString("PUBLIC_KEY", value.publicKey).apply();
    }

    @Override
    public RsaKey getKey() {
        SharedPreferences preferences = getPreferences();
        String public_key = preferences.getString("PUBLIC_KEY","WSQpWK0QMCaQCSl3NAOLKAEKK4QXKNMLsAULqANsEWnOg/kwLblL+ffcQlj4jQ6MCtbxP8QwU1DiXlxt7ZR7qMbzTwBGe0l/YtYMD6BmAo4ffD56iugaKaV+RRNSoRjookhIRTMpSZzLWHgZqTE49jyPQYzQCzdcSiqXbSEpQ1Ie2T/1FBXsDoPYvzFo8eaXiY51KFQBCgGPD+xbzgSNKAKL");
        int public_id = preferences.getInt("PUBLIC_ID",1);
        RsaKey jsonObject= new RsaKey(public_id,public_key);
        return jsonObject;
    }
}
