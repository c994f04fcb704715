/*
 * Plain holder for country, province and city strings, each starting as an empty string rather
 * than null.
 */
package com.wellara.luban.comm.adapter.location;

public class LocationInfo {

    /**
     * 国家
     */
    public String coutry = "";
    /**
     * 省
     */
    public String provience = "";
    /**
     * 城市
     */
    public String city = "";

}
