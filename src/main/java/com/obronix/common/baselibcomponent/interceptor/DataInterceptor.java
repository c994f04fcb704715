/*
 * Interceptor whose input and output share one type, so instances can be chained.
 */
package com.obronix.common.baselibcomponent.interceptor;

public abstract class DataInterceptor<T> extends Interceptor<T, T> {

    @Override
    public abstract T intercept(T t);
}
