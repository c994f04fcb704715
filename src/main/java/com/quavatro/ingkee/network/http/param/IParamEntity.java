package com.quavatro.ingkee.network.http.param;

/**
 * 请求参数实体
 */
public interface IParamEntity {

    /**
     * 指定请求使用的 URLBuilder (代替 @URLBuilder.Path 中的类)
     */
    void builder(com.quavatro.ingkee.network.builder.URLBuilder builder);
}
