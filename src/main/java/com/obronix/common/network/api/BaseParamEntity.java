/*
 * Extends ParamEntity with addHeader, which skips empty keys or values and creates the inherited
 * headerMap on first use.
 */
package com.obronix.common.network.api;

import android.text.TextUtils;

import com.quavatro.ingkee.network.http.param.ParamEntity;

import java.util.LinkedHashMap;

public class BaseParamEntity extends ParamEntity {
    /**
     * 添加自定义header，key或value为空时忽略
     */
    public void addHeader(String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        if (headerMap == null) {
            headerMap = new LinkedHashMap<>();
        }
        // LinkedHashMap keeps insertion order; a repeated key replaces its value but keeps its
        // first position.
        headerMap.put(key, value);
    }

    /**
     * 空实现，不添加任何header
     */
    public void addAppKeyHeader(String value) {
    }


}
