/*
 * Record of one HTTP request's timings, sizes, addresses and network-environment scores, with
 * every field held as a String. Gson annotations give some fields prefixed or snake_case wire
 * names, and toString writes the same key names by hand into an org.json JSONObject. Fields
 * without an initializer start as null, while conReused starts as "1", dnsOptimize as "-1" and the
 * environment and certificate fields as "".
 */
package com.quavatro.ingkee.network.quality.track;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class NetworkLogModel {

    /**
     * These keys differ from the field names, and toString repeats the exact keys, so a change
     * here must also be made there.
     */
    @SerializedName("4_block")
    public String block;

    @SerializedName("3_connect")
    public String connect;

    @SerializedName("1_task")
    public String task;

    @SerializedName("2_dns")
    public String dns;

    @SerializedName("5_req")
    public String req;

    @SerializedName("0_total")
    public String total;

    /**
     * Gson and toString both write unannotated fields under their own field names.
     */
    public String reqTime;

    public String reqScheme;

    public String reqHost;

    public String reqPath;

    public String reqMethod;

    public String reqBody;

    public String respTime;

    public String respSize;

    public String respCode;

    public String cost;

    public String ip;

    public String exid;

    public String secureConnect;

    public String totalBytesSent;

    public String totalBytesReceived;

    /**
     * Starts as "1" and keeps that value unless a caller overwrites it.
     */
    public String conReused = "1";

    public String fetchStart;

    public String reqStart;

    public String reqCost;

    public String resCost;

    public String ucost;

    public String netProtocolName;

    /**
     * The key keeps its capital letters, unlike the field name; toString uses the same key.
     */
    @SerializedName(value = "TLSProtocolVersion")
    public String tlsProtocolVersion;

    /**
     * 是否命中URL预优化表
     * -1、未做优化
     */
    @SerializedName("dns_optimize")
    public String dnsOptimize = "-1";
    /**
     * 设备网络状态
     */
    @SerializedName("net_status")
    public String netStatus = "";
    /**
     * 网络延迟分
     */
    @SerializedName("net_score")
    public String delayScore = "";
    /**
     * 网络稳定分
     */
    @SerializedName("stability_score")
    public String stabilityScore = "";
    /**
     * 网络等待分
     */
    @SerializedName("wait_score")
    public String waitScore = "";
    /**
     * 系统代理状态
     */
    public String sysProxy = "";
    /**
     * 请求代理
     */
    public String reqProxy = "";
    /**
     * 证书
     */
    public String peerCertIssuer = "";
    public String peerCertSubject = "";

    /**
     * Builds the JSON by hand rather than through Gson, putting every field under the key its
     * annotation or name gives. With Android's org.json, putting a null value removes the key, so
     * fields left null are absent from the output, while fields holding empty-string defaults
     * appear as "".
     */
    @Override
    public String toString() {
        JSONObject networkMap = new JSONObject();
        try {
            networkMap.put("reqTime", reqTime);
            networkMap.put("reqScheme", reqScheme);
            networkMap.put("reqHost", reqHost);
            networkMap.put("reqPath", reqPath);
            networkMap.put("reqMethod", reqMethod);
            networkMap.put("reqBody", reqBody);
            networkMap.put("respTime", respTime);
            networkMap.put("respSize", respSize);
            networkMap.put("respCode", respCode);
            networkMap.put("cost", cost);
            networkMap.put("ip", ip);
            networkMap.put("exid", exid);
            networkMap.put("0_total", total);
            networkMap.put("1_task", task);
            networkMap.put("2_dns", dns);
            networkMap.put("3_connect", connect);
            networkMap.put("4_block", block);
            networkMap.put("5_req", req);
            networkMap.put("secureConnect", secureConnect);
            networkMap.put("totalBytesSent", totalBytesSent);
            networkMap.put("totalBytesReceived", totalBytesReceived);
            networkMap.put("conReused", conReused);
            networkMap.put("fetchStart", fetchStart);
            networkMap.put("reqStart", reqStart);
            networkMap.put("reqCost", reqCost);
            networkMap.put("resCost", resCost);
            networkMap.put("ucost", ucost);
            networkMap.put("netProtocolName", netProtocolName);
            networkMap.put("TLSProtocolVersion", tlsProtocolVersion);
            networkMap.put("dns_optimize", dnsOptimize);
            networkMap.put("net_status", netStatus);
            networkMap.put("net_score", delayScore);
            networkMap.put("stability_score", stabilityScore);
            networkMap.put("wait_score", waitScore);
            networkMap.put("sysProxy", sysProxy);
            networkMap.put("reqProxy", reqProxy);
            networkMap.put("peerCertIssuer", peerCertIssuer);
            networkMap.put("peerCertSubject", peerCertSubject);

        } catch (Exception e) {
            // A failure only prints the stack trace; the keys put before it are still returned.
            e.printStackTrace();
        }

        return networkMap.toString();
    }
}
