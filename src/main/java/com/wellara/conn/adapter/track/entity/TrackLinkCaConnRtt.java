/*
 * Serializable record of a device's RTT in milliseconds, its location and network and score
 * fields, all public strings starting empty.
 */
package com.wellara.conn.adapter.track.entity;

import java.io.Serializable;

public class TrackLinkCaConnRtt implements Serializable {
    //设备rtt响应时间，单位毫秒
    public String rtt="";
    /**
     * 下列为本地化信息
     * **/
    //国家
    public String coutry="";
    //省份
    public String provience="";
    //城市
    public String city="";

    public String net_status="";
    public String net_score="";
    public String stability_score="";
    public String wait_score="";

}
