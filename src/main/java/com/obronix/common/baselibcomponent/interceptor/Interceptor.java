package com.obronix.common.baselibcomponent.interceptor;

public abstract class Interceptor<T, R> {

    /**
     * @return return value for next Interceptor
     */
    public abstract R intercept(T input);

    @Override
    public boolean equals(Object obj) {
        return this.getClass() == obj.getClass();
    }
}
