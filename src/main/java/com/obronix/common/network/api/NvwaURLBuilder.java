/*
 * A DefaultURLBuilder that adapts requests to the service-info format. At construction it takes
 * the atom parameters. For the headers it adds the app key from ServiceInfoService. It copies
 * non-null entity fields into the parameter map by reflection, and it asks ServiceInfoService for
 * the final URL.
 */
package com.obronix.common.network.api;

import android.util.Log;

import com.quavatro.ingkee.atom.AtomManager;
import com.quavatro.ingkee.network.builder.DefaultURLBuilder;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.obronix.common.serviceinfo.api.ServiceInfoService;

import app.startup.ServiceLocator;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * 需要将网络层配置的URL，按照服务盟定的格式进行转换
 */
public class NvwaURLBuilder extends DefaultURLBuilder {
    public NvwaURLBuilder() {
        super();
        // Default type 0; HttpWorkerWrapper's post variants override it before attaching the
        // builder.
        setRequestType((byte) 0);
        setAtomParamsMap(AtomManager.getInstance().getAtomModel().toNewMap());
    }


    /**
     * 请求头增加服务盟参数
     */
    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        // Starts from the parent's headers and adds the app key from ServiceInfoService; put
        // replaces any existing value under that header name.
        LinkedHashMap<String, String> headersMap = super.getHeaderMap();
        // 添加服务盟的Header
        headersMap.put("uberctx-_namespace_appkey_", ServiceLocator.getInstance().get(ServiceInfoService.class).getAppkey());
        return headersMap;
    }

    /**
     * 将参数放入拦截后的参数map中
     */
    @Override
    public void parseParams(Map<String, Field> declaredFields, IParamEntity absParamEntity, Map<String, Object> paramsMap) {
        if (declaredFields == null) return;
        try {
            Set<Map.Entry<String, Field>> entries = declaredFields.entrySet();
            for (Map.Entry<String, Field> entry : entries) {
                // Null fields are skipped, so unset parameters are not sent; an
                // IllegalAccessException ends the loop but keeps entries already added.
                Object paramS = entry.getValue().get(absParamEntity);
                if (paramS != null) {
                    paramsMap.put(entry.getKey(), paramS);
                    Log.d("IKNetwork", "parse: entityMap.put" + entry.getKey() + "/value:" + paramS);
                }
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        Log.d("IKNetwork", "parse: paramsMap.toString" + paramsMap.toString());
    }

    /**
     * 从服务盟获得完整链接
     */
    @Override
    public String parseUrlInterceptor(String url) {
        // The final URL comes entirely from ServiceInfoService.
        return ServiceLocator.getInstance().get(ServiceInfoService.class).getUrl(url);
    }

}
