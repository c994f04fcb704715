package com.quavatro.ingkee.network.http.param;

import com.quavatro.ingkee.network.builder.URLBuilder;
import com.quavatro.ingkee.network.http.priority.Priority;

import java.util.Map;

/**
 * 直接以 url + 参数 Map 发起请求时使用的参数实体
 */
public class ParamEntityInternal implements IParamEntity {
    public Map<String, String> paramsMap;
    public Path path;

    @Override
    public void builder(URLBuilder builder) {
        path.builder = builder;
    }

    public static class Path {
        public String url;
        public boolean isRetry;
        public long cacheTimeout = URLBuilder.DEFAULT_CACHE_TIMEOUT;
        public Priority priority = Priority.NORMAL;
        public URLBuilder builder;
    }
}
