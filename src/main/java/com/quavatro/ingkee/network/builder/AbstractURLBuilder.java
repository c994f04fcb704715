/*
 * Turns a request description into the URL, headers and parameter maps that a request needs. Both
 * parse overloads copy retry, cache timeout and priority from the path, resolve the URL, and stop
 * with isParseSuccess false if it is empty. Otherwise they trim a trailing "?", merge atom
 * headers, fill commonParamsMap, strip the helper keys and call parseAfter last. Subclasses supply
 * the URL lookup, the atom headers and params, and the post-parse hook. Results live in public
 * mutable fields read by the getters, so each instance holds the state of one parse.
 */
package com.quavatro.ingkee.network.builder;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.base.utils.text.StringUtils;
import com.quavatro.ingkee.network.collection.Tuple3;
import com.quavatro.ingkee.network.http.ParamReview;
import com.quavatro.ingkee.network.http.param.IParamEntity;
import com.quavatro.ingkee.network.http.param.ParamEntityInternal;
import com.quavatro.ingkee.network.http.priority.Priority;
import com.quavatro.ingkee.network.http.retry.DefaultRetryStrategy;
import com.quavatro.ingkee.network.http.retry.RetryStrategy;
import com.quavatro.ingkee.network.utils.XidGenerator;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/**
 * URL 构造默认实现
 *
 */
public abstract class AbstractURLBuilder implements URLBuilder {

    /**
     * Reserved keys that an entity can place in paramsMap to steer parsing; removeTempParams
     * strips them before the params are used.
     */
    public final String CUSTOM_URL = "requestUrl"; //自定义URL
    public final String HEADER_MAP = "headerMap";  //header 部分
    public final String BUILDER = "builder";       //新增预留位置
    /**
     * Prefix for the name of the random timestamp parameter that addTimestampParam adds.
     */
    public final String CODE = "code";

    /**
     * finalURL
     */
    public String url;
    /**
     * A raw LinkedHashMap, so an unchecked map taken from paramsMap can be merged in; header
     * insertion order is kept.
     */
    public LinkedHashMap headerMap = new LinkedHashMap<String, String>();
    public Map<String, Object> paramsMap = new HashMap<>();
    public Map<String, Object> commonParamsMap = new HashMap<>();
    public boolean isParseSuccess;
    public boolean isRetry;
    public long cacheTimeout;
    public Priority priority;
    public RetryStrategy mRetryStrategy = new DefaultRetryStrategy();


    @Override
    public boolean isReTry() {
        return isRetry;
    }

    @Override
    public long getCacheTimeout() {
        return cacheTimeout;
    }

    @Override
    public String getUrl() {
        return url;
    }

    // Path,ParamEntity
    @Override
    public void parse(Path path, Map<String, Field> fieldMap, IParamEntity entity) {

        // reTry
        isRetry = path.isRetry();

        // 客户端自定义缓存超时时间
        cacheTimeout = path.cacheTimeout();

        // priority
        priority = path.priority();

        // ParamEntity param.
        parseParams(fieldMap, entity, paramsMap);

        /*
         * 2. path url or customUrl or customURL.->host etc.
         */
        String tempUrl;
        // URL precedence is a non-null requestUrl value first, then path.url(), then
        // parseUrlInterceptor with the url key. The requestUrl key is removed so that it is not
        // sent as a parameter.
        if (paramsMap.get(CUSTOM_URL) != null) {
            tempUrl = (String) paramsMap.get(CUSTOM_URL);
            paramsMap.remove(CUSTOM_URL);   // remove key
        } else if (!TextUtils.isEmpty(path.url())) {
            tempUrl = path.url();
        } else {
            tempUrl = parseUrlInterceptor(path.urlKey());
        }
        this.url = tempUrl;

        // A blank URL returns here, before headers, common params, review, removeTempParams and
        // parseAfter, so paramsMap still holds any helper keys.
        if (StringUtils.isBlank(tempUrl)) {
            isParseSuccess = false;
            return;
        }
        isParseSuccess = true;
        if(url.endsWith("?")&&url.length()>2){
            url=url.substring(0,url.length()-1);
        }

        /*
         * 3. atom header map.
         */
        LinkedHashMap tempHeaderMap = getAtomHeaderMap(url);
        if (tempHeaderMap != null) {
            headerMap.putAll(tempHeaderMap);
        }

        //4. addMultiInfo header map
        if (paramsMap.get(HEADER_MAP) != null) {
            // Only a LinkedHashMap value is merged, and any other type is only logged. Because
            // this merge runs after the atom headers, a custom value replaces an atom header with
            // the same key.
            if (paramsMap.get(HEADER_MAP) instanceof LinkedHashMap) {
                LinkedHashMap customHeader = (LinkedHashMap) paramsMap.get(HEADER_MAP);
                headerMap.putAll(customHeader);
            } else {
                Log.e("IKNetwork", "paramsMap headerMap must be Map,使用UpLoadFileParamEntity.class");
            }
        }
        // Common params go into commonParamsMap and stay apart from the request's own paramsMap.
        parseCommonParams(url, commonParamsMap);

        /**
         * 5.参数合法性检查
         */
        ParamReview.reviewParam(url, fieldMap, paramsMap);

        removeTempParams();

        // parseAfter runs once headers and both parameter maps are final, so a hook such as a
        // cache key sees the finished values.
        parseAfter();
    }

    /**
     * The paramsMap parameter here is commonParamsMap, not the field of the same name. Atom params
     * go in first and HTTPS common params override them; then timestamp, xid and sign_from are
     * added.
     */
    private void parseCommonParams(String url, Map<String, Object> paramsMap) {
        if (paramsMap != null) {
            Map tempParamsMap = getAtomParamsMap();
            if (tempParamsMap != null) {
                paramsMap.putAll(tempParamsMap);
            }
            Map map = getHttpsCommonParams();
            if (map != null) {
                paramsMap.putAll(map);
            }
        }
        // The null guard above covers only the two merges; each add method checks for null itself.
        addTimestampParam(paramsMap);

        addXidParam(url, paramsMap);

        addSignFrom(url, paramsMap);

    }

    private void addSignFrom(String url, Map<String, Object> paramsMap) {

        if (!TextUtils.isEmpty(url) && paramsMap != null) {
            if (!paramsMap.containsKey(("sign_from"))) {
                paramsMap.put("sign_from", "android");
            }
        }
    }

    private void addXidParam(String url, Map<String, Object> paramsMap) {
        if (!TextUtils.isEmpty(url) && paramsMap != null) {
            int xid = XidGenerator.genXid();
            // An xid already supplied by atom or HTTPS common params is kept.
            if (!paramsMap.containsKey("xid")) {
                paramsMap.put("xid", xid);
            }
        }
    }

    /**
     * 时间戳Param
     */
    private void addTimestampParam(Map<String, Object> paramsMap) {
        if (paramsMap == null) return;
        // The key is "code" plus the absolute value of a random int, for example "code123456", and
        // it maps to the current time in milliseconds as a string.
        Random r = new Random();
        int random = Math.abs(r.nextInt());
        String randomCode = CODE + random;
        // If the random key already exists, the map is left unchanged.
        if (paramsMap.containsKey(randomCode)) {
            return;
        }
        paramsMap.put(randomCode, String.valueOf(System.currentTimeMillis()));
    }


    @Override
    public void parse(ParamEntityInternal.Path path, Map<String, String> paramsMap) {

        // reTry
        isRetry = path.isRetry;

        // 客户端自定义缓存超时时间
        cacheTimeout = path.cacheTimeout;

        // priority
        priority = path.priority;

        //ParamEntityInternal
        this.paramsMap.putAll(paramsMap);
        String tempUrl;
        // This overload has no requestUrl or headerMap handling: path.url is used, or else
        // parseUrlInterceptor is called with an empty key.
        if (!TextUtils.isEmpty(path.url)) {
            tempUrl = path.url;
        } else {
            tempUrl = parseUrlInterceptor("");
        }
        this.url = tempUrl;

        // An empty URL stops parsing with isParseSuccess false, before headers or common params
        // are added.
        if (TextUtils.isEmpty(tempUrl)) {
            isParseSuccess = false;
            return;
        }
        isParseSuccess = true;
        if(url.endsWith("?")&&url.length()>2){
            url=url.substring(0,url.length()-1);
        }


        /*
         * 3. atom header map.
         */
        LinkedHashMap sdTempHeaderMap = getAtomHeaderMap(url);
        if (sdTempHeaderMap != null) {
            headerMap.putAll(sdTempHeaderMap);
        }

        // Unlike the other overload, no ParamReview check runs before the helper keys are
        // stripped.
        parseCommonParams(url, commonParamsMap);

        removeTempParams();
        parseAfter();
    }

    /**
     * Reads each field in fieldMap reflectively from entity and copies only non-null values under
     * the map key. An IllegalAccessException ends the loop, and fields copied before it stay in
     * the map.
     */
    public void parseParams(Map<String, Field> fieldMap, IParamEntity entity, Map<String, Object> paramsMap) {
        if (fieldMap != null) {
            try {
                for (Map.Entry<String, Field> entry : fieldMap.entrySet()) {
                    Object value = entry.getValue().get(entity);
                    if (value != null) {
                        paramsMap.put(entry.getKey(), value);
                        Log.d("IKNetwork", "parse: entityMap.put" + entry.getKey() + "/value:" + value);
                    }
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            Log.d("IKNetwork", "parse: paramsMap.toString" + paramsMap.toString());
        }
    }

    private void removeTempParams() {
        // Strips the reserved keys so that none of them reach the request as parameters.
        if (paramsMap.get(CUSTOM_URL) != null) {
            paramsMap.remove(CUSTOM_URL);
        }
        if (paramsMap.get(HEADER_MAP) != null) {
            paramsMap.remove(HEADER_MAP);
        }
        if (paramsMap.get(BUILDER) != null) {
            paramsMap.remove(BUILDER);
        }
    }

    @Override
    public boolean isParseSuccess() {
        return isParseSuccess;
    }

    /**
     * 解析后的参数
     */
    @Override
    public Map<String, Object> getParams() {
        return paramsMap;
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    /**
     * Called only when neither requestUrl nor a path url is given. A null or blank result makes
     * the parse fail.
     */
    public abstract String parseUrlInterceptor(String urlKey);

    public abstract void parseAfter();

    /**
     * Called with the URL after the "?" trim; a null result means no atom headers are merged.
     */
    public abstract LinkedHashMap<String, String> getAtomHeaderMap(String url);

    /**
     * A null result means no atom params are merged into commonParamsMap.
     */
    public abstract Map<String, String> getAtomParamsMap();

    @Override
    public LinkedHashMap<String, String> getHeaderMap() {
        return headerMap;
    }

    @Override
    public Map<String, Object> getCommonParams() {
        return commonParamsMap;
    }

    public RetryStrategy getRetryStrategy(){
        return mRetryStrategy;
    }

    @Override
    public Tuple3<String, String, String> getSecretInfo() {
        // Returns null unless a subclass overrides it.
        return null;
    }

}
