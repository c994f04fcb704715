/*
 * Holds the outcome of one HTTP response: headers, error code and message, success and cache
 * flags, and the request's parameter entity. A subclass's parser can call parseHeader, which turns
 * the raw text into a JSONObject and sets isSuccess through the abstract isSuccess(JSONObject).
 * After that, parserBody fills the typed result. clone relies on Object.clone, so a copy shares
 * headers and paramEntity with the original.
 */
package com.quavatro.ingkee.network.http.responser;

import android.text.TextUtils;

import com.quavatro.ingkee.network.http.param.IParamEntity;

import okhttp3.Headers;

import org.json.JSONObject;

public abstract class AbstractResponser implements Cloneable {

    public static final String TAG = AbstractResponser.class.getSimpleName();

    public Headers headers;

    /**
     * Stays -1 until isSuccess(JSONObject), parseHeader or setErrorCode changes it.
     */
    public int errorCode = -1;

    /**
     * 接口请求是否来自本地缓存
     */
    public boolean isCache = false;

    public boolean isSuccess = false;

    public IParamEntity paramEntity;

    public String errorMessage;

    public abstract void parser(String result);

    public abstract boolean parserBody(String result, JSONObject json);

    public abstract boolean isSuccess(JSONObject json);

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public Headers getHeaders() {
        return headers;
    }

    public Object getParamEntity() {
        return paramEntity;
    }

    public boolean isCache() {
        return isCache;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    /**
     * A null or empty response skips parsing, leaves isSuccess and errorCode unchanged and gets an
     * empty JSONObject back, so callers never receive null.
     */
    public JSONObject parseHeader(String response) {
        JSONObject json = null;
        if (!TextUtils.isEmpty(response)) {
            try {
                json = new JSONObject(response);
                isSuccess = isSuccess(json);
            } catch (Exception e) {
                errorCode = 0;
                isSuccess = true;
                e.printStackTrace();
            }
        }
        if (json == null) {
            json = new JSONObject();
        }
        return json;
    }

    public void setCache(boolean isCache) {
        this.isCache = isCache;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setHeaders(Headers headers) {
        this.headers = headers;
    }

    public void setParamEntity(IParamEntity paramEntity) {
        this.paramEntity = paramEntity;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    @Override
    public AbstractResponser clone() throws CloneNotSupportedException {
        return (AbstractResponser) super.clone();
    }

}
