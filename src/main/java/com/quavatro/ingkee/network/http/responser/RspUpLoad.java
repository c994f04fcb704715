/*
 * Responser for upload requests, returning reqUploadParam as its parameter entity. Because
 * isSuccess(JSONObject) returns false, any response that parses as JSON is marked failed and
 * parserBody is not reached. Only non-empty text that is not JSON passes through parseHeader's
 * catch as a success.
 */
package com.quavatro.ingkee.network.http.responser;

import android.util.Log;

import com.quavatro.ingkee.network.upload.param.ReqUploadParam;

import org.json.JSONObject;

public class RspUpLoad extends BaseInkeResponser {

    public ReqUploadParam reqUploadParam;

    public ReqUploadParam getReqUploadParam() {
        return reqUploadParam;
    }

    @Override
    public boolean parserBody(String result, JSONObject json) {
        Log.d("IKNetwork", "result: " + result + " jsonObject: " + json);
        // Any non-null text counts as a parsed body.
        return result != null;
    }

    public void setReqUploadParam(ReqUploadParam reqUploadParam) {
        this.reqUploadParam = reqUploadParam;
    }

    @Override
    public ReqUploadParam getParamEntity() {
        return reqUploadParam;
    }

    @Override
    public boolean isSuccess(JSONObject json) {
        return false;
    }
}
