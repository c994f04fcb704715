/*
 * Extracts the "risk_info" object nested under "data" in a response and maps it onto public fields
 * with NwGson, keyed by @SerializedName.
 */
package com.obronix.common.user.risk;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.utils.gson.NwGson;

import org.json.JSONObject;

/**
 * 风控 参数信息
 */
public class RiskInfoEntity {

    @SerializedName("event_type")
    public int eventType;

    @SerializedName("encrypt_phone")
    public String encryptPhone;

    @SerializedName("whitewash_name")
    public String whiteWashName;

    @SerializedName("regin")
    public String regin;

    @SerializedName("phone")
    public String phoneText;

    public static RiskInfoEntity fromNetResponse(String detailResponse) {
        try {
            JSONObject jsonObject = new JSONObject(detailResponse);
            JSONObject dataJson = jsonObject.optJSONObject("data");
            // A missing "data" object short-circuits to null instead of throwing, so the method
            // then returns null.
            JSONObject riskInfoJson = dataJson != null ? dataJson.optJSONObject("risk_info") : null;


            if(riskInfoJson != null){
                return NwGson.get().fromJson(riskInfoJson.toString(), RiskInfoEntity.class);
            }

        } catch (Exception e) {
            // Malformed JSON or Gson failures are printed and swallowed; callers must handle the
            // null result.
            e.printStackTrace();
        }

        return null;
    }
}
