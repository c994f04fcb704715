/*
 * Maps the "extra_data" object of an error response onto public fields via the shared NwGson
 * instance, nesting a RiskInfoEntity under "risk_info".
 */
package com.obronix.common.user.risk;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import org.json.JSONObject;

public class ErrorDataEntity {

    /**
     * System Info
     */
    public long uid;
    public String sid;     // session

    /**
     * RiskInfo
     */
    @SerializedName("risk_info")
    public RiskInfoEntity riskInfo;

    @SerializedName("request_id")
    public String requestId;

    @SerializedName("request_token")
    public String requestToken;

    /**
     * 下次 验证方式
     */
    @SerializedName("change_check_type")
    public String changeCheckType;

    /**
     * Returns null when the text isn't valid JSON, has no "extra_data" object, or parsing throws;
     * exceptions are only printed, never rethrown.
     */
    public static ErrorDataEntity fromNetResponse(String extraData) {
        try {
            JSONObject jsonObject = new JSONObject(extraData);
            JSONObject extraDataJson = jsonObject.optJSONObject("extra_data");

            if(extraDataJson != null){
                // Re-serialises the sub-object so Gson can apply the @SerializedName mappings.
                return NwGson.get().fromJson(extraDataJson.toString(), ErrorDataEntity.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
