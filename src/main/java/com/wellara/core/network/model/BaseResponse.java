/*
 * Keeps a target class and parses JSON text into an instance of it, storing the result in
 * resultEntity.
 */
package com.wellara.core.network.model;

import com.quavatro.ingkee.json.Jsons;

import org.json.JSONObject;

public class BaseResponse<E> {
    public Class<E> mEntityClass = null;
    public E resultEntity = null;

    public BaseResponse(Class<E> mEntityClass) {
        this.mEntityClass = mEntityClass;
    }

    public E getResultEntity() {
        return resultEntity;
    }

    @Deprecated
    public boolean parserBody (String dataJson, JSONObject jsonObject) {
        return parserBody(dataJson);
    }

    /**
     * When parsing gives null this returns false, and resultEntity is overwritten, so an earlier
     * result is lost.
     */
    public boolean parserBody (String dataJson) {
        resultEntity = Jsons.parseJson(dataJson, mEntityClass);
        return resultEntity != null;
    }


}
