package com.obronix.common.baselibcomponent.util;

/**
 * 延迟创建的单例: 第一次 get 时调用 create
 */
public abstract class Singleton<T> {
    private T instance;

    protected abstract T create();

    public final T get() {
        synchronized (this) {
            if (instance == null) {
                instance = create();
            }
            return instance;
        }
    }
}
