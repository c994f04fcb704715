/*
 * Converts a JSON string into T with Gson, using either a Class or a generic Type.
 */
package com.obronix.common.baselibcomponent.interceptor;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class GsonConverterInterceptor<T> extends Interceptor<String, T> {

    public Type type;
    public Class<T> className;

    public GsonConverterInterceptor(Type typeToken) {
        type = typeToken;
    }

    public GsonConverterInterceptor(Class<T> className) {
        this.className = className;
    }

    public void setEntityClassName(Class<T> className){
        this.className = className;
    }

    @Override
    public T intercept(String json) {
        Gson gson = new Gson();

        // A set class takes precedence over type, so setEntityClassName overrides a Type given to
        // the constructor.
        if( className !=null){
            return gson.fromJson(json, className);
        }else {
            return gson.fromJson(json, type);
        }
    }
}
