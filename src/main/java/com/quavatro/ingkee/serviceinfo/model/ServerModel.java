package com.quavatro.ingkee.serviceinfo.model;

import com.google.gson.annotations.SerializedName;

/**
 * 一条服务地址: key -> url (url 可以是相对 baseUrl 的路径)
 */
public class ServerModel implements Cloneable {
    @SerializedName("key")
    public String key = "";

    @SerializedName("url")
    public String url = "";

    @Override
    public ServerModel clone() {
        ServerModel model = new ServerModel();
        model.key = key;
        model.url = url;
        return model;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ServerModel.class != obj.getClass()) {
            return false;
        }
        ServerModel other = (ServerModel) obj;
        return (key == null ? other.key == null : key.equals(other.key))
                && (url == null ? other.url == null : url.equals(other.url));
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
