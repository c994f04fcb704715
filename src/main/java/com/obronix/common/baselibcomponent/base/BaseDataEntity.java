/*
 * Serializable base entity with an optional extra payload, plus Gson helpers that serialize the
 * payload alone (null when absent) or the whole object.
 */
package com.obronix.common.baselibcomponent.base;

import com.google.gson.Gson;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

import java.io.Serializable;

public class BaseDataEntity<E> implements ProguardKeep,Serializable {

    public E extra;

    public String extraToJson(){
       return extra == null?null:new Gson().toJson(extra);
    }

    public String toJson(){
        return new Gson().toJson(this);
    }
}
