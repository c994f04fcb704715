/*
 * Turns raw string messages into typed objects and fans them out to registered dispatchers. A
 * ConnectionDataSource passed to registerConnectionDataSource feeds each message into intercept.
 * intercept converts the string with the Gson converter and runs the result through each
 * DataInterceptor in insertion order. It then hands the final object to every dispatcher. A
 * dispatcher receives only messages that arrive after it is added with setDispatcher. The other
 * dispatch overloads send either an error or a bare signal to every dispatcher.
 */
package com.obronix.common.newconnection.api;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.dispatcher.Dispatcher;
import com.obronix.common.baselibcomponent.http.NvwaError;
import com.obronix.common.baselibcomponent.interceptor.DataInterceptor;
import com.obronix.common.baselibcomponent.interceptor.GsonConverterInterceptor;
import com.obronix.common.newconnection.api.datasource.ConnectionDataSource;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractConnRepository<T>{

    public GsonConverterInterceptor<T>  gsonConvertInterceptor;

    public List<DataInterceptor<T>>  interceptorList=new ArrayList<>();


    public   List<Dispatcher>  dispatcherList=new ArrayList<>();


    /**
     * The converter is created only when a class is given; a null class leaves it unset.
     */
    public AbstractConnRepository(Class<T> clazz){
        if(clazz!=null){
            gsonConvertInterceptor=new GsonConverterInterceptor<>(clazz);
        }
    }

    /**
     * Duplicates are detected with contains, which uses equals, so the same interceptor added
     * twice still runs once per message.
     */
    public void addInterceptor(DataInterceptor dataInterceptor){
        if(!interceptorList.contains(dataInterceptor)){
            this.interceptorList.add(dataInterceptor);
        }
    }

    public void dispatch() {
        for (Dispatcher dispatcher:dispatcherList){
            dispatcher.dispatch();
        }

    }


    public void intercept(String data) {
        T t = gsonConvertInterceptor.intercept(data);
        for (DataInterceptor<T> dataInterceptor:interceptorList){
                // Each interceptor gets the previous one's return value, so the order of
                // addInterceptor calls is the chain order.
                t=dataInterceptor.intercept(t);
        }
        dispatch(t);

    }


    public void registerConnectionDataSource(ConnectionDataSource cts) {
        cts.setListener(new ConnectionDataSource.ConnectionDataSourceListener() {
            @Override
            public void onNewConnectionMsg(String msg) {
                // Every message runs the whole convert, intercept and dispatch chain on whichever
                // thread the source calls this listener from.
                intercept(msg);
            }
        });
    }

    public void setDispatcher(Dispatcher dispatcher) {
        // Null is ignored, but duplicates are not filtered, so a dispatcher added twice receives
        // every message twice.
        if(dispatcher!=null){
            dispatcherList.add(dispatcher);
        }
    }


    public String toJson(Object object) {
        // A new Gson instance is built on each call.
        Gson gson = new Gson();
        return gson.toJson(object);
    }







    public void dispatch(T t) {
        for (Dispatcher dispatcher:dispatcherList){
            dispatcher.dispatch(t);
        }
    }


    public void dispatch(NvwaError nvwaError) {
        for (Dispatcher dispatcher:dispatcherList){
            dispatcher.dispatch(nvwaError);
        }

    }
}
