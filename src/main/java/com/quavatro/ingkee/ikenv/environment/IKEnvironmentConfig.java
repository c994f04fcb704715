/*
 * Loads per-environment settings from app meta-data, string resources and a private
 * SharedPreferences file, then tracks which environment is current. loadFrom gathers a default
 * environment name, the last saved current environment, a ServiceInfo host and token for each of
 * qa, production and beta, and a custom config table per environment. It then builds the instance
 * and validates it with checkSelf. The current environment resolves from the in-memory value, then
 * the saved one, then the default. updateCurrentEnv and reset write to SharedPreferences before
 * changing the volatile in-memory fields.
 */
package com.quavatro.ingkee.ikenv.environment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.quavatro.ingkee.ikenv.utils.IKEnvLog;
import com.quavatro.ingkee.ikenv.utils.MetaDataUtils;
import com.quavatro.ingkee.ikenv.utils.ResValueUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class IKEnvironmentConfig {
    private static final String TAG = "IKEnvironmentConfig";

    private static final String KEY_PREFIX = "ikenv_";

    private static final String NAME_QA_ENV = IKEnvironment.QA.getName();

    private static final String NAME_BETA_ENV = IKEnvironment.Beta.getName();

    private static final String NAME_PRODUCTION_ENV = IKEnvironment.Production.getName();

    /**
     * These become "ikenv_qa", "ikenv_production" and "ikenv_beta", the meta-data entries that
     * hold each environment's host.
     */
    private static final String KEY_QA_HOST = KEY_PREFIX + NAME_QA_ENV;
    private static final String KEY_PRODUCTION_HOST = KEY_PREFIX + NAME_PRODUCTION_ENV;
    private static final String KEY_BETA_HOST = KEY_PREFIX + NAME_BETA_ENV;

    private static final String KEY_DEFAULT_ENV = KEY_PREFIX + "default";

    private static final String NAME_DEFAULT = "default";
    private static final String NAME_CONFIG = "config";

    /**
     * For env qa these give "ikenv_qa_token", "ikenv_qa_config" for the comma-separated list of
     * config names, and "ikenv_qa_<name>" for each named config.
     */
    private static final String KEY_FORMAT_ENV_TOKEN = KEY_PREFIX + "%s_token";
    private static final String KEY_FORMAT_ENV_CONFIGS = KEY_PREFIX + "%s_config";
    private static final String KEY_FORMAT_ENV_CONFIG = KEY_PREFIX + "%s_%s";

    private static final String KEY_ENV_CONFIG_FILE = KEY_PREFIX + "config";
    private static final String KEY_CURRENT_ENV = "current_env";
    // 默认环境, 由KEY_DEFAULT_ENV指定
    private final String mDefaultEnv;
    // 最后一次使用的环境
    private volatile String mHistoryEnv;
    // 当前的环境
    private volatile IKEnvironment mCurrentIKEnvironment;
    // 记录当前区服务区的基础地址
    private final HashMap<String, String> mServiceInfoHosts;
    // 各个环境的Token表
    private final HashMap<String, String> mTokenTable;
    // 各个环境的自定义配置表
    private final HashMap<String, Map<String, Object>> mEnvConfigTable;

    /**
     * Hosts come only from meta-data, while tokens and config tables prefer string resources. The
     * saved current_env value becomes the history environment, and checkSelf throws an Error on
     * load when a host is missing or empty.
     */
    public static IKEnvironmentConfig loadFrom(Context context) {
        SharedPreferences ikEnvPreferences = context.getSharedPreferences(KEY_ENV_CONFIG_FILE, Context.MODE_PRIVATE);

        Bundle metaData = MetaDataUtils.getMetaData(context);

        // 读取当前环境配置
        String currentEnv = null;
        if (ikEnvPreferences != null) {
            currentEnv = ikEnvPreferences.getString(KEY_CURRENT_ENV, null);
        }
        // 读取默认环境
        String defaultEnv = (String) metaData.get(KEY_DEFAULT_ENV);
        // 读取ServiceInfo基础地址
        String qaHost = (String) metaData.get(KEY_QA_HOST);
        String qaToken = getEnvToken(context, NAME_QA_ENV);
        String productionHost = (String) metaData.get(KEY_PRODUCTION_HOST);
        String productionToken = getEnvToken(context, NAME_PRODUCTION_ENV);
        String betaHost = (String) metaData.get(KEY_BETA_HOST);
        String betaToken = getEnvToken(context, NAME_BETA_ENV);

        HashMap<String, String> hosts = new HashMap<>();
        hosts.put(NAME_QA_ENV, qaHost);
        hosts.put(NAME_PRODUCTION_ENV, productionHost);
        hosts.put(NAME_BETA_ENV, betaHost);

        HashMap<String, String> tokens = new HashMap<>();
        tokens.put(NAME_QA_ENV, qaToken);
        tokens.put(NAME_PRODUCTION_ENV, productionToken);
        tokens.put(NAME_BETA_ENV, betaToken);

        // 读取各环境的自定义环境配置
        HashMap<String, Map<String, Object>> configTables = new HashMap<>();
        configTables.put(NAME_QA_ENV, getEnvConfigTable(context, NAME_QA_ENV));
        configTables.put(NAME_PRODUCTION_ENV, getEnvConfigTable(context, NAME_PRODUCTION_ENV));
        configTables.put(NAME_BETA_ENV, getEnvConfigTable(context, NAME_BETA_ENV));

        IKEnvironmentConfig config = new IKEnvironmentConfig(defaultEnv, currentEnv, hosts, tokens, configTables);
        config.checkSelf();

        return config;
    }

    private static String getEnvToken(Context context, String env) {
        String key = String.format(KEY_FORMAT_ENV_TOKEN, env);

        // 首先尝试从字符串资源中读取
        String token = ResValueUtils.getString(context, key);
        if (token != null) {
            return token;
        }

        // 其次从AndroidManifest.xml中读取 (MetaData)
        Bundle metaData = MetaDataUtils.getMetaData(context);
        return (String) metaData.get(key);
    }

    private static Map<String, Object> getEnvConfigTable(Context context, String env) {
        HashMap<String, Object> configtTable = new HashMap<>();
        String configNamesKey = String.format(KEY_FORMAT_ENV_CONFIGS, env);

        // 首先从字符串资源中读取
        String allConfigNames = ResValueUtils.getString(context, configNamesKey);
        // 其次从Metadata中读取
        if (TextUtils.isEmpty(allConfigNames)) {
            Bundle metaData = MetaDataUtils.getMetaData(context);
            allConfigNames = (String) metaData.get(configNamesKey);
        }

        // 只能严重不支持配置名称为空的自定义环境变量读取, 不需要进行兜底处理
        if (TextUtils.isEmpty(allConfigNames)) {
            return configtTable;
        }

        // For example, "host, timeout,," with env qa looks up ikenv_qa_host and ikenv_qa_timeout,
        // and the blank segments are skipped by the trim check below.
        String[] configNames = allConfigNames.split(",");
        if (configNames == null || configNames.length <= 0) {
            return configtTable;
        }

        for (String configName : configNames) {
            if (configName == null) {
                continue;
            }

            String segment = configName.trim();
            if (TextUtils.isEmpty(segment)) {
                continue;
            }

            String configKey = String.format(KEY_FORMAT_ENV_CONFIG, env, segment);

            // 从字符串资源中读取
            // 不需要从Metadata中读取
            Object configValue = ResValueUtils.getObject(context, configKey);
            if (configValue == null) {
                IKEnvLog.e(TAG, String.format("Can't find config of %s env, whose name is %s", env, segment));
                continue;
            }

            configtTable.put(segment, configValue);
        }

        return configtTable;
    }

    /**
     * Every supported name must have a non-empty host. The default must be a supported name, so a
     * null default also fails because the set cannot contain null. A null history is allowed.
     */
    private void checkSelf() {
        Set<String> supportedEnv = IKEnvironment.getSupportedEnv();
        for (String env : supportedEnv) {
            if (TextUtils.isEmpty(env)) {
                throw new Error("发现存在名称为空或null的环境");
            }

            if (!mServiceInfoHosts.containsKey(env)) {
                throw new Error(String.format("未配置 %s 环境的ServiceInfo基地址!!", env));
            }

            if (TextUtils.isEmpty(mServiceInfoHosts.get(env))) {
                throw new Error(String.format("%s环境的ServiceInfo基地址不能配置为空!!", env));
            }
        }

        if (!supportedEnv.contains(mDefaultEnv)) {
            throw new Error(String.format("无法识别默认环境配置 %s , 当前中台环境库仅支持如下环境配置 --> %s", mDefaultEnv, supportedEnv));
        }

        if (mHistoryEnv != null && !supportedEnv.contains(mHistoryEnv)) {
            throw new Error(String.format("无法识别历史环境配置 %s , 当前中台环境库仅支持如下环境配置 --> %s", mHistoryEnv, supportedEnv));
        }
    }

    /**
     * At this point mCurrentIKEnvironment is still null, so getCurrentEnv resolves the history
     * environment first and then the default. Because this runs before checkSelf, an unrecognized
     * saved name, or a missing default with nothing saved, already throws from IKEnvironment.get
     * here.
     */
    private IKEnvironmentConfig(
            String defaultEnv,
            String historyEnv,
            HashMap<String, String> serviceInfoHosts,
            HashMap<String, String> tokenTable,
            HashMap<String, Map<String, Object>> configTable
    ) {

        mDefaultEnv = defaultEnv;
        mHistoryEnv = historyEnv;
        mServiceInfoHosts = serviceInfoHosts;
        mTokenTable = tokenTable;
        mEnvConfigTable = configTable;
        mCurrentIKEnvironment = getCurrentEnv();
    }

    /**
     * Returns null when neither the string resources nor the meta-data define a token for the
     * current environment.
     */
    String getCurrentEnvToken() {
        String name = getCurrentEnv().getName();
        return mTokenTable.get(name);
    }

    /**
     * Returns the stored map itself, so changes made by a caller alter the table kept here. For
     * the three known environments it is never null, only possibly empty.
     */
    public Map<String, Object> getCurrentEnvConfig() {
        String name = getCurrentEnv().getName();
        return mEnvConfigTable.get(name);
    }

    public IKEnvironment getDefaultEnv() {
        return IKEnvironment.get(mDefaultEnv);
    }

    IKEnvironment getHistoryEnv() {
        String historyEnv = mHistoryEnv;
        return historyEnv != null ? IKEnvironment.get(historyEnv) : null;
    }

    public IKEnvironment getCurrentEnv() {
        // The volatile field is read once into a local so the check and the return see the same
        // value. The history and default fallbacks apply while the constructor is filling the
        // field.
        IKEnvironment currentEnv = mCurrentIKEnvironment;
        if (currentEnv != null) {
            return currentEnv;
        }

        IKEnvironment historyEnv = getHistoryEnv();
        if (historyEnv != null) {
            return historyEnv;
        }

        return getDefaultEnv();
    }

    public String getCurrentServiceInfoHost() {
        String currentEnvServiceInfo = getServiceInfoHost(getCurrentEnv());
        if (currentEnvServiceInfo == null) {
            // This guards a host lookup that returns null for the resolved environment.
            throw new Error("未能找到当前环境对应的ServiceInfo基地址");
        }
        return currentEnvServiceInfo;
    }

    String getServiceInfoHost(IKEnvironment env) {
        String name = env.getName();
        return mServiceInfoHosts.get(name);
    }

    /**
     * True only when the environment has a non-empty host, which is the same condition checkSelf
     * enforces for every supported name.
     */
    boolean containsEnv(IKEnvironment env) {
        return !TextUtils.isEmpty(getServiceInfoHost(env));
    }


    public void updateCurrentEnv(IKEnvironment env, Context context) {
        SharedPreferences ikEnvPreferences = context.getSharedPreferences(KEY_ENV_CONFIG_FILE, Context.MODE_PRIVATE);
        if (ikEnvPreferences != null) {
            // commit writes synchronously, so the saved name is read back as the history
            // environment on the next loadFrom. mHistoryEnv itself is not updated in memory.
            ikEnvPreferences.edit().putString(KEY_CURRENT_ENV, env.getName()).commit();
        }

        mCurrentIKEnvironment = env;
    }

    /**
     * Clears the whole preferences file, not just current_env, then drops the history so the
     * current environment falls back to the default.
     */
    void reset(Context context) {

        SharedPreferences ikEnvPreferences = context.getSharedPreferences(KEY_ENV_CONFIG_FILE, Context.MODE_PRIVATE);
        if (ikEnvPreferences != null) {
            ikEnvPreferences.edit().clear().commit();
        }

        mHistoryEnv = null;
        mCurrentIKEnvironment = getDefaultEnv();
    }

}
