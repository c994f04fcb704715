/*
 * Receives millisecond costs for each module's before and after create steps, plus startup begin
 * and end signals.
 */
package app.startup;

import app.lifecycle.LifecycleCallback;

public interface StartupListener {
    void onStartupBegin();

    void onModuleBeforeCreate(LifecycleCallback module, long cost);

    void onModuleAfterCreate(LifecycleCallback module, long cost);

    void onModuleReported(LifecycleCallback module, long cost);

    void onStartupFinished();
}
