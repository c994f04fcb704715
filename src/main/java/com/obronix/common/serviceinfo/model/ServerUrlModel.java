/*
 * Gson model of one server entry, pairing a url with a key. Both fields default to empty strings.
 * Equality compares both fields null-safely, while the hash uses only the key.
 */
package com.obronix.common.serviceinfo.model;

import com.google.gson.annotations.SerializedName;
import com.quavatro.ingkee.base.utils.ProguardKeep;

public class ServerUrlModel implements ProguardKeep {
    @SerializedName("url")
    public String url = "";

    @SerializedName("key")
    public String key = "";

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null || ServerUrlModel.class != obj.getClass()) {
            return false;
        }

        ServerUrlModel tmp = (ServerUrlModel) obj;
        // A null url equals only a null url. A non-null url must be equals() to the other url.
        if (url != null && !url.equals(tmp.url)) {
            return false;
        } else if (url == null && tmp.url != null) {
            return false;
        }

        if (key != null && !key.equals(tmp.key)) {
            return false;
        } else if (key == null && tmp.key != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Equal models always share a key, so the equals/hashCode contract holds. Models that
        // differ only in url, e.g. two urls under key "a", get the same hash but are unequal.
        return key != null ? key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "ServerUrlModel{" +
                "url='" + url + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
