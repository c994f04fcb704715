package com.quavatro.ingkee.ikenv.observer;

import com.quavatro.ingkee.ikenv.environment.IKEnvironment;

/**
 * Told when the environment is switched: before, with the current and the upcoming one, and after.
 */
public interface IKEnvChangedObserver {
    void onIntending(IKEnvironment currentEnv, IKEnvironment upcomingEnv);

    void onFinished(IKEnvironment currentEnv);
}
