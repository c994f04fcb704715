package com.quavatro.ingkee.location.model;

/**
 * 定位信息实体(各定位内核的定位信息均以此为父类)
 */
public class IKLocation {

    /** 纬度, 经纬度都为200时视为无效定位 */
    public String latitude					= "200";
    /** 经度 */
    public String longitude					= "200";
    /** 国家码,省,市 */
    public String country					= "";
    /** 省 */
    public String province					= "";
    /** 市 */
    public String city						= "";
    /** 城市编码 */
    public String cityCode					= "";
    /** 行政区划代码 */
    public String adCode					= "";
    /** 国家 */
    public String originCountry				= "";
    /** 区 */
    public String district					= "";
    /** 街道 */
    public String street					= "";
    /** 定位来源(定位内核名称) */
    public String locationSource			= "";
    /** 定位时间 */
    public long locationTime;

    @Override
    public String toString() {
        return "IKLocation{" +
                "locationSource='" + locationSource + '\'' +
                ", city='" + city + '\'' +
                ", province='" + province + '\'' +
                ", latitude='" + latitude + '\'' +
                ", longitude='" + longitude + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", adCode='" + adCode + '\'' +
                ", country='" + country + '\'' +
                ", originCountry='" + originCountry + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", locationTime=" + locationTime +
                '}';
    }
}
