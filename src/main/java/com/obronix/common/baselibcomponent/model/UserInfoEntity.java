/*
 * Holds one user's profile as public fields that Gson fills from the JSON keys named in each
 * @SerializedName, and prints every field through toString. It is Serializable and implements the
 * empty ProguardKeep marker interface.
 */
package com.obronix.common.baselibcomponent.model;

import com.google.gson.annotations.SerializedName;
import com.obronix.common.baselibcomponent.util.ProguardKeep;

import java.io.Serializable;

public class UserInfoEntity implements Serializable, ProguardKeep {
    @SerializedName("uid")
    public long uid;
    @SerializedName("nick")
    public String nick;
    @SerializedName(value = "age")
    public int age;
    @SerializedName(value = "education")
    public int education;
    @SerializedName(value = "business")
    public String business;
    @SerializedName(value = "gender")
    public int gender;
    @SerializedName(value = "height")
    public int height;
    @SerializedName(value = "weight")
    public int weight;
    @SerializedName(value = "hometown")
    public String hometown;
    @SerializedName(value = "location")
    public String location;
    @SerializedName(value = "portrait")
    public String portrait;
    /**
     * Read from the JSON key pre_address; birth below likewise comes from birthday, so the Java
     * and JSON names differ.
     */
    @SerializedName(value = "pre_address")
    public String preAddress;
    @SerializedName(value = "birthday")
    public String birth;
    /**
     * Both flags are Strings, so the Boolean deserializer registered in NwGson does not apply and
     * the value stays as text.
     */
    @SerializedName(value = "is_bind_mobile")
    public String isBindMobile;
    @SerializedName(value = "is_realname")
    public String isRealname;


    /**
     * String fields are wrapped in single quotes and a null one prints as 'null'; int fields
     * absent from the JSON show their default 0.
     */
    @Override
    public String toString() {
        return "UserInfoEntity{" +
                "uid=" + uid +
                ", nick='" + nick + '\'' +
                ", age=" + age +
                ", education=" + education +
                ", business='" + business + '\'' +
                ", gender=" + gender +
                ", height=" + height +
                ", weight=" + weight +
                ", hometown='" + hometown + '\'' +
                ", location='" + location + '\'' +
                ", portrait='" + portrait + '\'' +
                ", preAddress='" + preAddress + '\'' +
                ", birth='" + birth + '\'' +
                ", isBindMobile='" + isBindMobile + '\'' +
                ", isRealname='" + isRealname + '\'' +
                '}';
    }
}
