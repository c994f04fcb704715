/*
 * Holds one incoming channel message: Gson maps tp, liveid and bd into type, room id and a raw
 * JSON body, and ConnectionDataSource matches on type and forwards the body.
 */
package com.obronix.common.newconnection.api.entity;

import androidx.annotation.Keep;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.obronix.common.newimcomponent.domain.utils.GsonManager;

@Keep
public class MsgItemResEntity {

    // 消息类型（type）
    @SerializedName("tp")
    public String type;

    // 房间id
    @SerializedName("liveid")
    public String liveid;

    // 消息体
    @SerializedName("bd")
    public JsonElement body;

    /**
     * Serializes through the shared GsonManager instance with the same key names.
     */
    public String toJson() {
        return GsonManager.getInstance().toJson(this);
    }
}
