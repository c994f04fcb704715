/*
 * Turns a JSON response string into a typed object and fans it out. intercept converts the string
 * with the Gson converter built in the constructor, then passes the result through each
 * DataInterceptor in list order, each receiving the previous one's output. The final value goes to
 * every Dispatcher added by setDispatcher. The other dispatch overloads send a bare signal or an
 * NvwaError straight to the same dispatchers.
 */
package com.obronix.common.baselibcomponent.base;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.dispatcher.Dispatcher;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.interceptor.DataInterceptor;
import com.obronix.common.baselibcomponent.interceptor.GsonConverterInterceptor;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractRepository<T> {

    public List<DataInterceptor<T>> interceptorList = new ArrayList<>();
    public List<Dispatcher> dispatcherList = new ArrayList<>();
    public GsonConverterInterceptor<T> gsonConvertInterceptor;

    /**
     * Passing null skips creating the converter, but intercept(String) relies on
     * gsonConvertInterceptor being set.
     */
    public AbstractRepository(Class<T> className) {
        if (className != null) {
            gsonConvertInterceptor = new GsonConverterInterceptor<>(className);
        }
    }

    /**
     * 添加封装的数据层
     */
    public void addInterceptor(DataInterceptor lifeInterceptor) {
        // An interceptor already present, judged by equals, is not added again.
        if (!interceptorList.contains(lifeInterceptor)) {
            interceptorList.add(lifeInterceptor);
        }
    }

    /**
     * 根据需求，触发不同的信号
     */
    public void dispatch() {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch();
        }
    }

    /**
     * 在这里对数据进行重新封装
     *
     * @param data Response Json String
     */
    public void intercept(String data) {
        T busData = gsonConvertInterceptor.intercept(data);//Response ==> JavaBeans
        for (DataInterceptor<T> interceptor : interceptorList) {
            busData = interceptor.intercept(busData);
        }
        dispatch(busData);
    }

    public void setDispatcher(Dispatcher dispatcher) {

        // Null is dropped, but unlike addInterceptor there is no duplicate check, so a dispatcher
        // added twice is notified twice.
        if (dispatcher != null) {
            dispatcherList.add(dispatcher);
        }
    }

    public String toJson(Object className) {
        Gson gson = new Gson();
        return gson.toJson(className);
    }

    public void dispatch(T data) {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(data);
        }
    }

    public void dispatch(NvwaError error) {
        for (Dispatcher dispatcher : dispatcherList) {
            dispatcher.dispatch(error);
        }
    }

}
