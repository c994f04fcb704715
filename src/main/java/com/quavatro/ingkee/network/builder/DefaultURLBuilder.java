/*
 * A concrete builder whose atom headers, atom params and HTTPS common params are whatever was set
 * through its setters. Its post-parse step stores an MD5 of the URL plus the common and request
 * params as the cache key. Because parseUrlInterceptor returns null, parse succeeds only with a
 * requestUrl field or a path url.
 */
package com.quavatro.ingkee.network.builder;

import com.quavatro.ingkee.network.utils.MD5Utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * default URLBuilder
 *
 */
public class DefaultURLBuilder extends AbstractURLBuilder {
    public Map<String, String> mAtomParamsMap;
    public LinkedHashMap<String, String> mAtomHeaderMap;
    public String cacheKey;
    public byte mRequestType = 0;
    public Map<String, String> mHttpsCommonParams;


    @Override
    public void parseAfter() {
        // Runs after both parse overloads have finished the headers and params, so the cache key
        // reflects the final maps.
        parseCacheKey();
    }

    public void parseCacheKey() {

        /**
         * 不删除可变参数
         */
        this.cacheKey = parseCacheKey(url, commonParamsMap, paramsMap);
    }

    @Override
    public LinkedHashMap<String, String> getAtomHeaderMap(String url) {
        return mAtomHeaderMap;
    }

    @Override
    public Map<String, String> getAtomParamsMap() {
        return mAtomParamsMap;
    }

    @Override
    public String parseUrlInterceptor(String urlKey) {

        // Returning null makes a path that gives only a urlKey fail to parse.
        return null;
    }

    /**
     * 缓存key : url + param 的 MD5
     */
    private String parseCacheKey(String url, Map... paramsMaps) {

        // Hashes the string that URLBuilderHelper.getUrlStr builds from the URL and the given
        // maps, with MD5Utils.encode.
        String temp = MD5Utils.encode(URLBuilderHelper.ins().getUrlStr(url, paramsMaps));
        return temp;
    }


    @Override
    public byte getReqType() {
        return mRequestType;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }

    public DefaultURLBuilder setAtomParamsMap(Map<String, String> atomParamsMap) {
        mAtomParamsMap = atomParamsMap;
        return this;
    }

    public DefaultURLBuilder setAtomHeaderMap(LinkedHashMap<String, String> atomHeaderMap) {
        mAtomHeaderMap = atomHeaderMap;
        return this;
    }

    /**
     * A key set here is overwritten when a later parse reaches parseAfter.
     */
    public DefaultURLBuilder setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return this;
    }

    /**
     * Defaults to 0, which is REQ_TYPE_TEXT in URLBuilder.
     */
    public DefaultURLBuilder setRequestType(byte type) {
        mRequestType = type;
        return this;
    }
    public void setHttpsCommonParams(Map<String, String> mHttpsCommonParams) {
        this.mHttpsCommonParams = mHttpsCommonParams;
    }

    @Override
    public Map<String, String> getHttpsCommonParams() {
        return mHttpsCommonParams;
    }

    @Override
    public String urlEncryption(String url){
        // Returns the URL unchanged.
        return url;
    }

}
