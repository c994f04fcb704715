package com.quavatro.ingkee.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.json.Jsons;

import java.util.List;

/**
 * ServiceInfo 接口返回 (也是 assets 预置文件与本地缓存的格式):
 * {"dm_error":0,"error_msg":"","data":{"md5":"...","server":[{"key":"...","url":"..."}]}}
 */
public class ServiceInfoModel {
    @SerializedName("dm_error")
    public int dm_error;

    @SerializedName("error_msg")
    public String error_msg;

    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("md5")
        public String md5 = "";

        @SerializedName("server")
        public List<ServerModel> servers;
    }

    public static ServiceInfoModel fromJson(String json) {
        return Jsons.parseJson(json, ServiceInfoModel.class);
    }

    /**
     * 成功且含有服务地址的才是有效数据
     */
    public static boolean isValid(ServiceInfoModel model) {
        return model != null && model.dm_error == 0 && model.data != null
                && model.data.servers != null && !model.data.servers.isEmpty();
    }

    public static String getMd5(ServiceInfoModel model) {
        return model == null || model.data == null || model.data.md5 == null ? "" : model.data.md5;
    }

    public String toJson() {
        return Jsons.toJson(this);
    }
}
