package com.quavatro.ingkee.ikenv;

import android.content.Context;

import com.quavatro.ingkee.ikenv.environment.IKEnvironment;
import com.quavatro.ingkee.ikenv.environment.IKEnvironmentConfig;
import com.quavatro.ingkee.ikenv.observer.IKEnvChangedObserver;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The environment switch (production, qa, beta): which environment the app talks to, its service-info host
 * and its own config, read from the manifest meta-data and the string resources; a switch is kept across starts.
 */
public class IKEnv {
    private static final Set<IKEnvChangedObserver> sObservers = new CopyOnWriteArraySet<>();
    private static volatile IKEnvironmentConfig sConfig;
    private static Context sContext;

    public static synchronized void init(Context context) {
        if (sConfig == null) {
            sContext = context.getApplicationContext();
            sConfig = IKEnvironmentConfig.loadFrom(sContext);
        }
    }

    private static IKEnvironmentConfig config() {
        IKEnvironmentConfig config = sConfig;
        if (config == null) {
            throw new IllegalStateException("IKEnv.init must be called first");
        }
        return config;
    }

    public static IKEnvironment getCurrentEnv() {
        return config().getCurrentEnv();
    }

    public static IKEnvironment geDefaultEnv() {
        return config().getDefaultEnv();
    }

    public static Set<String> getSupportEnvList() {
        return IKEnvironment.getSupportedEnv();
    }

    public static Map<String, Object> getCurrentEnvConfig() {
        return config().getCurrentEnvConfig();
    }

    public static String getCurrentServiceInfoHost() {
        return config().getCurrentServiceInfoHost();
    }

    public static void switchEnv(IKEnvironment env) {
        IKEnvironmentConfig config = config();
        IKEnvironment current = config.getCurrentEnv();
        if (current == env) {
            return;
        }
        for (IKEnvChangedObserver observer : sObservers) {
            observer.onIntending(current, env);
        }
        config.updateCurrentEnv(env, sContext);
        for (IKEnvChangedObserver observer : sObservers) {
            observer.onFinished(env);
        }
    }

    public static void registerEnvChangedObserver(IKEnvChangedObserver observer) {
        sObservers.add(observer);
    }

    public static void unregisterEnvChangedObserver(IKEnvChangedObserver observer) {
        sObservers.remove(observer);
    }
}
