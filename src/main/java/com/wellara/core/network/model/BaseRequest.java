/*
 * Serializable description of one request: URL, request and build type, headers, body parameters
 * and extra info. RequestBodyConvert reads reqBody, and its form conversion serializes the whole
 * object.
 */
package com.wellara.core.network.model;

import com.wellara.core.network.IKNetworkManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class BaseRequest implements Serializable {

    public String reqUrl;

    public IKNetworkManager.REQ_TYPE reqType;

    public Map<String, String> headers;

    public HashMap<String, Object> reqBody;

    public IKNetworkManager.BUILD_TYPE buildType;

    /**
     * 是否需要解析数据
     **/
    public boolean needParse = true;

    public HashMap<String, Object> extInfo;



}
