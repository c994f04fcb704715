/*
 * Configures outgoing requests for the service-info layer. The constructor fixes the request type
 * and seeds the atom parameter map from AtomManager's current model. Every header map gains the
 * app key held in ServiceInfoStorage. Entity fields are copied into the parameter map by
 * reflection. Each URL is passed to the ServiceInfoService found in ServiceLocator for rewriting.
 */
package com.obronix.common.serviceinfo.http;

import android.util.Log;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.network.builder.DefaultURLBuilder;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.obronix.common.serviceinfo.ServiceInfoStorage;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

import app.startup.ServiceLocator;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class NvwaURLBuilder extends DefaultURLBuilder {
    public NvwaURLBuilder() {
        setRequestType((byte) 0);
        // The atom map is taken once, at construction, so later changes to the atom model do not
        // reach an already built instance.
        setAtomParamsMap(AtomManager.getInstance().getAtomModel().toNewMap());
    }

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        LinkedHashMap<String, String> headerMap = super.getHeaderMap();
        // The app key is read from ServiceInfoStorage on every call and added after the superclass
        // headers, so it replaces any earlier value under the same header name.
        headerMap.put("uberctx-_namespace_appkey_", ServiceInfoStorage.getAppKey());
        return headerMap;
    }

    @Override
    public void parseParams(Map<String, Field> fieldMap, IParamEntity params, Map<String, Object> paramsMap) {
        //使用反射 将参数放入 paramsMap 中
        if (fieldMap != null) {
            try {
                // Each entry maps a parameter name to a Field, and that Field is read from the
                // params entity. Null values are skipped, so unset fields are not sent at all.
                Iterator iterator = fieldMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    // If Field.get throws IllegalAccessException, the whole loop stops. Entries
                    // already copied stay in paramsMap, the rest are dropped, and the error is
                    // only printed.
                    Object value = ((Field) entry.getValue()).get(params);
                    if (value != null) {
                        String key = (String) entry.getKey();
                        paramsMap.put(key, value);
                        Log.d("IKNetwork", "parse: entityMap.put" + key + "/value:" + value);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // This log runs even after a failed reflection read, so it shows the partly filled map
            // in that case.
            Log.d("IKNetwork", "parse: paramsMap.toString" + paramsMap.toString());
        }
    }

    @Override
    public String parseUrlInterceptor(String url) {
        // The service is looked up on every call, so ServiceInfoService must already be registered
        // in ServiceLocator before any request is built.
        return ServiceLocator.getInstance().getService(ServiceInfoService.class).getUrl(url);
    }
}
