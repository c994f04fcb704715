/*
 * Holds a single process-wide connection configuration and application Context in an eagerly
 * created singleton. Callers store them through init and configure and read them back through the
 * static getters. Both setters simply overwrite the previous value.
 */
package com.wellara.luban.comm.conn;

import android.content.Context;

/**
 * 长链接配置管理类, 通过单例 {@link #outInstance} 持有 {@link #config} 和应用 {@link Context}.
 */
public class ConfigurationManager {
    private static final String TAG = "ConfigurationManager";
    private ConnectionConfiguration config;
    private Context appContext;

    private static final ConfigurationManager outInstance = new ConfigurationManager();

    private ConfigurationManager() {
    }

    public static ConfigurationManager getInstance() {
        return outInstance;
    }



    public void init(Context context) {
        this.appContext = context;
    }

    public void configure(ConnectionConfiguration config) {
        this.config = config;
    }

    /**
     * Throws IllegalStateException until configure has been given a non-null configuration, while
     * getAppContext returns null without complaint if init was never called.
     */
    public static ConnectionConfiguration getConfig() {
        ConnectionConfiguration config = getInstance().config;
        if (config != null) {
            return config;
        } else {
            throw new IllegalStateException("还没有对长链接进行配置");
        }
    }

    public static Context getAppContext(){
        return getInstance().appContext;
    }


}
