package com.quavatro.ingkee.network.builder;

import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntityInternal;
import com.quavatro.ingkee.network.http.priority.Priority;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 根据参数实体创建并解析 URLBuilder
 */
public class URLBuilderFactory {

    /**
     * 参数实体类上的 {@link URLBuilder.Path} 指定地址和 URLBuilder, public 字段为参数;
     * ParamEntityInternal 则使用其 path 中的 URLBuilder 与参数 Map
     */
    public static URLBuilder build(IParamEntity entity) {
        if (entity instanceof ParamEntityInternal) {
            ParamEntityInternal internal = (ParamEntityInternal) entity;
            URLBuilder builder = internal.path.builder != null ? internal.path.builder : new DefaultURLBuilder();
            builder.parse(internal.path, internal.paramsMap != null ? internal.paramsMap : new HashMap<String, String>());
            return builder;
        }
        URLBuilder.Path path = entity.getClass().getAnnotation(URLBuilder.Path.class);
        if (path == null) {
            throw new IllegalArgumentException(entity.getClass().getName() + " has no @URLBuilder.Path");
        }
        URLBuilder builder = entity instanceof ParamEntity ? ((ParamEntity) entity).getUrlBuilder() : null;
        try {
            builder = builder != null ? builder : path.builder().newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("can't create " + path.builder().getName(), e);
        }
        Map<String, Field> fieldMap = new LinkedHashMap<>();
        for (Field field : entity.getClass().getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                fieldMap.put(field.getName(), field);
            }
        }
        builder.parse(path, fieldMap, entity);
        return builder;
    }

    public static ParamEntityInternal.Path buildParamEntityPath(String url, Priority priority, URLBuilder urlBuilder) {
        ParamEntityInternal.Path path = new ParamEntityInternal.Path();
        path.url = url;
        path.priority = priority;
        path.builder = urlBuilder;
        return path;
    }
}
