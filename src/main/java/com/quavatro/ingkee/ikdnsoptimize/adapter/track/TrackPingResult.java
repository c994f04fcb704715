/*
 * Holds a serializable ping report: a list of Info entries, each pairing a host with an IP and a
 * measured cost. Each entry also carries network-status and score strings.
 */
package com.quavatro.ingkee.ikdnsoptimize.adapter.track;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description HttpDns状态优化-追踪点，ping 结果上报
 */
public class TrackPingResult implements Serializable {

    public static class Info implements Serializable {
        /**
         * 优化的域名
         */
        public String host = "";
        /**
         * 优化后的IP地址
         */
        public String ip = "";
        /**
         * 网络延迟耗时
         */
        public String cost = "";
        /**
         * Gson writes these fields under the snake_case keys given here, not the field names. For
         * example, delayScore is written as net_score.
         */
        @SerializedName("net_status")
        public String netStatus = "";
        @SerializedName("net_score")
        public String delayScore = "";
        @SerializedName("stability_score")
        public String stabilityScore = "";
        @SerializedName("wait_score")
        public String waitScore = "";

        /**
         * Only host, ip and cost are set here; the status and score fields keep their empty-string
         * defaults until assigned.
         */
        public Info(String host, String ip, String cost) {
            this.host = host;
            this.ip = ip;
            this.cost = cost;
        }

    }

    public List<Info> infos = new ArrayList<>();

}
