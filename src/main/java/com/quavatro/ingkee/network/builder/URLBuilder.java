/*
 * Contract for builders that turn a request description into a URL, headers, parameters and cache
 * settings, plus the annotations that carry that description. Path marks a type with its URL or
 * URL key, retry flag, cache timeout, priority and builder class. NotNull marks fields with a bind
 * list and a When value. A caller runs one parse overload and checks isParseSuccess before reading
 * the URL, the header and parameter maps, the cache key and the request type.
 */
package com.quavatro.ingkee.network.builder;

import com.quavatro.ingkee.network.collection.Tuple3;
import com.quavatro.ingkee.network.http.When;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntityInternal;
import com.quavatro.ingkee.network.http.priority.Priority;
import com.quavatro.ingkee.network.http.retry.RetryStrategy;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * url 构造类
 *
 */
public interface URLBuilder {
    /**
     * 请求类型
     */
    byte REQ_TYPE_TEXT = 0x0;       // 纯文本
    /**
     * Request type codes returned by getReqType, running from 0x0 to 0x7.
     */
    byte REQ_TYPE_JSON = 0x1;       // json格式
    byte REQ_TYPE_FORM_DATA = 0x2;  // post表单提交
    byte REQ_TYPE_STREAM = 0x3;     // 字节流
    byte REQ_TYPE_BYTE  = 0x4;      // java byte流
    byte REQ_TYPE_JSON_ARRAY = 0x5; // json Array 格式
    byte REQ_TYPE_JSON_STRING = 0x6; //json string 格式
    byte REQ_TYPE_EMPTY_BODY = 0x7; //空body，json格式

    /**
     * 10 * 60 * 1000 = 600000 milliseconds, which is ten minutes.
     */
    long DEFAULT_CACHE_TIMEOUT = 10 * 60 * 1000;


    /**
     * url 路径
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface Path {
        String url() default "";

        String urlKey() default "";

        boolean isRetry() default false;

        long cacheTimeout() default DEFAULT_CACHE_TIMEOUT;

        Priority priority() default Priority.NORMAL;


        /**
         * A default of "" yields a one-element array holding an empty string, not an empty array.
         */
        String[] cacheIgoneParam() default ""; // 缓存的时候，忽略的参数

        String[] sign() default ""; //签名校验参数

        /**
         * 关于URL解析不搞递归继承,默认使用 DefaultURLBuilder.
         */

        Class<? extends URLBuilder> builder() default DefaultURLBuilder.class;
    }


    /**
     * 非空检测
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    @interface NotNull {

        /**
         * <pre>{@code a => [a]}</pre>
         *
         * @return 列表
         */
        String[] bind() default "";

        /**
         * @return 生命周期
         */
        When when() default When.ALWAYS;

    }

    /**
     * 获取头部
     */
    LinkedHashMap<String, String> getHeaderMap();


    /**
     * get 请求参数等
     */
    Map<String, Object> getParams();


    /**
     * 每个请求的公共参数
     */
    public Map<String, Object> getCommonParams();

    /**
     * Takes parameters from the entity's fields as listed in fieldMap.
     */
    void parse(Path path, Map<String, Field> fieldMap, IParamEntity entity);

    /**
     * Takes parameters as a ready-made string map instead of entity fields.
     */
    void parse(ParamEntityInternal.Path path, Map<String, String> paramsMap);
    /**
     * 是否解析成功
     */
    boolean isParseSuccess();

    /*
     * 请求 URL
     */
    String getUrl();


    /**
     * 请求类型
     */
    byte getReqType();

    /**
     * 缓存key
     */
    String getCacheKey();

    /**
     * 客户端自定义缓存超时时间
     */
   long getCacheTimeout();


    /**
     * AbstractURLBuilder merges this into the common params during parse; null means there is
     * nothing to add.
     */
    Map<String, String> getHttpsCommonParams();

    boolean isReTry();


    /**
     * 请求优先级
     */
    Priority getPriority();

    /**
     * DefaultURLBuilder returns the URL unchanged.
     */
    String urlEncryption(String url);

    RetryStrategy getRetryStrategy();

    /**
     * AbstractURLBuilder returns null here unless a subclass overrides it.
     */
    Tuple3<String,String,String> getSecretInfo();
}
