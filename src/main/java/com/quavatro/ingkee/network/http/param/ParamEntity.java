package com.quavatro.ingkee.network.http.param;

import java.util.LinkedHashMap;

/**
 * 请求参数实体基类: 子类用 {@link com.quavatro.ingkee.network.builder.URLBuilder.Path} 标注地址,
 * 其 public 字段即请求参数; requestUrl 为自定义 URL, headerMap 为自定义 header
 */
public class ParamEntity implements IParamEntity {
    public String requestUrl;
    public LinkedHashMap<String, String> headerMap;
    private transient com.quavatro.ingkee.network.builder.URLBuilder urlBuilder;

    @Override
    public void builder(com.quavatro.ingkee.network.builder.URLBuilder builder) {
        urlBuilder = builder;
    }

    public com.quavatro.ingkee.network.builder.URLBuilder getUrlBuilder() {
        return urlBuilder;
    }
}
