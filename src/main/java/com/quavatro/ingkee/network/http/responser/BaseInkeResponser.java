/*
 * Reads the server's common envelope. "dm_error" gives the error code, where 0 or a missing key
 * means success, and "error_msg" gives the message. parser stores the raw text and runs
 * parseHeader. It calls parserBody only when that succeeds and the text is non-empty, and logs the
 * request's URL path when the call failed or the body could not be parsed.
 */
package com.quavatro.ingkee.network.http.responser;

import android.text.TextUtils;
import android.util.Log;

import com.quavatro.ingkee.network.builder.URLBuilder;

import org.json.JSONObject;

/**
 * <p>Description: 处理后台的返回</p>
 */
public abstract class BaseInkeResponser extends AbstractResponser {

    public static final String TAG = "BaseInkeResponser";
    public final String REQ_CODE = "dm_error";
    public final String REQ_MSG = "error_msg";
    public final String REQ_EXPIRE_TIME = "expire_time";

    public final int SUCCESS_CODE = 0;
    public final String DEFAULT_ERROR_MESSAGE = "网络不稳定，请重试";

    public volatile String rawResult;

    public String getRawResult() {
        return rawResult;
    }

    @Override
    public boolean isSuccess(JSONObject json) {
        if (json != null) {
            setErrorCode(json.optInt(REQ_CODE, SUCCESS_CODE));
            setErrorMessage(json.optString(REQ_MSG, DEFAULT_ERROR_MESSAGE));
            if (getErrorCode() == SUCCESS_CODE) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void parser(String result) {
        this.rawResult = result;
        try {
            JSONObject header = parseHeader(result);
            boolean parserFlag;
            // A true parserFlag means something went wrong: a failed call, empty text, or
            // parserBody returning false.
            if (!isSuccess()) {
                parserFlag = true;
            } else {
                if (!TextUtils.isEmpty(result)) {
                    parserFlag = !parserBody(result, header);
                } else {
                    parserFlag = true;
                }
            }
            if (parserFlag) {
                // paramEntity's class must carry URLBuilder.Path; a null paramEntity or a missing
                // annotation throws here and ends in the catch below, so nothing is logged under
                // IKNetwork.
                URLBuilder.Path path = paramEntity.getClass().getAnnotation(URLBuilder.Path.class);
                String urlPath = "";
                // url is preferred; urlKey is used only when url is empty.
                if (!path.url().isEmpty()) {
                    urlPath = path.url();
                } else {
                    urlPath = path.urlKey();
                }
                Log.e("IKNetwork", "Gson parse error url or urlKey:" + urlPath + "-- is request success?" + isSuccess());
            }
        } catch (Exception e) {
            Log.e(TAG, "parser:error: " + e.getMessage());
        }
    }

    @Override
    public abstract boolean parserBody(String result, JSONObject json);
}
