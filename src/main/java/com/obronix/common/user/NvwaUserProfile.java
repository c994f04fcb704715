/*
 * Serializable user profile with empty or zero defaults. toJson writes the current fields with a
 * new Gson instance, using field names such as big_portrait as JSON keys.
 */
package com.obronix.common.user;

import com.google.gson.Gson;

import java.io.Serializable;

public class NvwaUserProfile implements Serializable {
    public String birthday = "";
    public int gender = 0;
    public String location = "";
    public String nick = "";
    public String portrait = "";
    public String big_portrait = "";

    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
