/*
 * Keeps the response text itself as resultEntity with no JSON mapping, so parserBody fails only
 * when the text is null.
 */
package com.quavatro.ingkee.network.http.responser;

import org.json.JSONObject;

public class RspStringResponser extends RspInkeDefault<String> {

    public RspStringResponser(Class<String> entityClass) {
        super(entityClass);
    }

    @Override
    public boolean parserBody(String entityClass, JSONObject inkeRespose) {
        resultEntity = entityClass;
        return resultEntity != null;
    }

}
