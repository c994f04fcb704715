package com.quavatro.ingkee.network.http.param;

/**
 * 请求参数实体
 */
public interface IParamEntity {
}
