/*
 * Callback interface for being told when the app moves to foreground or background.
 */
package com.syvoria.utils.iklifecycle;

/**
 * 应用前后台切换的回调
 */
public interface ForeBackgroundListener {
    void onForeground();

    void onBackground();
}
