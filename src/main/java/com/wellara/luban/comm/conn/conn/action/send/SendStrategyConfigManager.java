/*
 * Keeps one int score threshold per channel in a private SharedPreferences file, under the channel
 * name with a fixed prefix, behind a single shared instance. An unset channel reads as -1, which
 * SendStrategy treats as having no threshold. The file is opened on first use from the application
 * context held by ConfigurationManager.
 */
package com.wellara.luban.comm.conn.conn.action.send;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellara.luban.comm.conn.ConfigurationManager;

public class SendStrategyConfigManager {
    
    private static final int DEFAULT_SCORE = -1;
    private static final String KEY_SCORE_PREFIX = "score_";
    
    private static final String STORE_NAME = "conn_send_strategy_store";
    private static final SendStrategyConfigManager mInstance = new SendStrategyConfigManager();
    
    private SharedPreferences mStore = null;
    
    private SendStrategyConfigManager() {
    }
    
    public static SendStrategyConfigManager getInstance() {
        return mInstance;
    }
    
    public int getScoreThreshold(String channel) {
        return getStore().getInt(getScoreKey(channel), DEFAULT_SCORE);
    }
    
    public void setScoreThreshold(String channel, int threshold) {
        // commit writes synchronously, and clean below drops every stored threshold at once.
        getStore().edit().putInt(getScoreKey(channel), threshold).commit();
    }
    
    private String getScoreKey(String channel) {
        return KEY_SCORE_PREFIX + channel;
    }
    
    private SharedPreferences getStore() {
        if (mStore != null) {
            return mStore;
        }
        mStore = ConfigurationManager.getAppContext().getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
        return mStore;
    }
    
    public void clean() {
        getStore().edit().clear().commit();
    }
}
