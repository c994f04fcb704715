/*
 * Responser that maps the whole response text to an instance of the class given at construction,
 * through Jsons.parseJson, and keeps it in resultEntity.
 */
package com.quavatro.ingkee.network.http.responser;

import com.quavatro.ingkee.json.Jsons;

import org.json.JSONObject;

public class RspInkeDefault<E> extends BaseInkeResponser {

    public static final String TAG = RspInkeDefault.class.getSimpleName();
    public Class<E> mEntityClass;
    public E resultEntity;

    public RspInkeDefault(final Class<E> entityClass) {
        super();
        this.mEntityClass = entityClass;
    }

    public E getResultEntity() {
        return resultEntity;
    }

    @Override
    public boolean parserBody(String result, JSONObject json) {
        E entity = Jsons.parseJson(result, mEntityClass);
        resultEntity = entity;

        return resultEntity != null;
    }

}
