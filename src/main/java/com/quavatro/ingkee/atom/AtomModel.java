/*
 * A flat record of the string parameters AtomManager collects, each starting as "" so exporters
 * don't emit null for values never set. Four exporters produce a Map or HttpParams, and two
 * produce an "&"-joined query string. The "New" variants replace devi, imsi and imei with the keys
 * evid, msid and meid, whose values are EncryptUtils.encrypt of those fields. The query-string
 * forms URL-encode only ua, mtid, mtxid, smid and logid. appId and appToken are kept here but are
 * left out of every export.
 */
package com.quavatro.ingkee.atom;

import android.util.Log;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class AtomModel {

    public static final String TAG = "AtomModel";

    public String aid = "";

    public String ua = "";

    public String imsi = "";

    public String imei = "";

    public String icc = "";

    public String osversion = "";

    public String dev_name = "";

    public String conn = "";

    public String mtid = "";

    public String mtxid = "";

    public String lc = "";

    public String cv = "";

    public String cc = "";

    public String devi = "";

    public String vv = "";

    public String smid = "";

    public String logid = "";

    public String cpu = "";

    public String ram = "";

    public String ndid = "";

    public String lca_coun = "";

    public String lca_lang = "";

    public String source_info = "";

    public String proto = "";

    public String oaid = "";

    /**
     * Volatile and replaced whole by AtomManager.buildBizParam, never changed element by element.
     * It starts as two nulls, so uid and sid are null until a builder sets them.
     */
    public volatile String[] uid_sid = new String[2];

    public String appId = "";

    public String appToken = "";


    /**
     * Encodes as UTF-8 form data, e.g. "a b&c" becomes "a+b%26c". If encoding throws, it logs and
     * returns the input unchanged.
     */
    private String paramEncoder(String input) {
        try {
            return URLEncoder.encode(input, "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "paramEncoder Error: " + input);
        }

        return input;
    }

    /**
     * Puts 27 keys with raw values and no URL encoding; uid and sid may be null before they are
     * set.
     */
    public Map<String, String> toMap() {
        Map<String, String> params = new HashMap<String, String>();
        // Reading uid_sid into a local once makes uid and sid come from the same pair even if the
        // field is replaced during the call.
        String[] uidsid = uid_sid;

        params.put("lc", lc);
        params.put("cv", cv);
        params.put("cc", cc);
        params.put("ua", ua);
        params.put("uid", uidsid[0]);
        params.put("sid", uidsid[1]);
        params.put("devi", devi);
        params.put("imsi", imsi);
        params.put("imei", imei);
        params.put("icc", icc);
        params.put("conn", conn);
        params.put("vv", vv);
        params.put("aid", aid);
        params.put("osversion", osversion);
        params.put("proto", proto);
        params.put("smid", smid);
        params.put("mtid", mtid);
        params.put("mtxid", mtxid);
        params.put("logid", logid);
        params.put("cpu", cpu);
        params.put("ram", ram);
        params.put("ndid", ndid);
        params.put("source_info", source_info);
        params.put("dev_name", dev_name);
        params.put("oaid",oaid);
        params.put("lca_coun", lca_coun);
        params.put("lca_lang", lca_lang);
        return params;
    }

    /**
     * Same 27 keys and raw values as toMap, put into HttpParams.
     */
    public HttpParams toHttpParams() {
        HttpParams params = new HttpParams();

        String[] uidsid = uid_sid;
        params.put("lc", lc);
        params.put("cv", cv);
        params.put("cc", cc);
        params.put("ua", ua);
        params.put("uid", uidsid[0]);
        params.put("sid", uidsid[1]);
        params.put("devi", devi);
        params.put("imsi", imsi);
        params.put("imei", imei);
        params.put("icc", icc);
        params.put("conn", conn);
        params.put("vv", vv);
        params.put("aid", aid);
        params.put("osversion", osversion);
        params.put("proto", proto);
        params.put("smid", smid);
        params.put("mtid", mtid);
        params.put("mtxid", mtxid);
        params.put("logid", logid);
        params.put("cpu", cpu);
        params.put("ram", ram);
        params.put("ndid", ndid);
        params.put("source_info", source_info);
        params.put("dev_name", dev_name);
        params.put("oaid",oaid);
        params.put("lca_coun", lca_coun);
        params.put("lca_lang", lca_lang);
        return params;
    }

    /**
     * Like toHttpParams, except that devi, imsi and imei go out as evid, msid and meid with
     * encrypted values.
     */
    public HttpParams toNewHttpParams() {
        HttpParams params = new HttpParams();

        String[] uidsid = uid_sid;
        params.put("lc", lc);
        params.put("cv", cv);
        params.put("cc", cc);
        params.put("ua", ua);
        params.put("uid", uidsid[0]);
        params.put("sid", uidsid[1]);
        // The encryption runs again on every call; nothing is cached.
        params.put("evid", com.quavatro.ingkee.atom.utils.EncryptUtils.encrypt(devi));
        params.put("msid", com.quavatro.ingkee.atom.utils.EncryptUtils.encrypt(imsi));
        params.put("meid", com.quavatro.ingkee.atom.utils.EncryptUtils.encrypt(imei));
        params.put("icc", icc);
        params.put("conn", conn);
        params.put("vv", vv);
        params.put("aid", aid);
        params.put("osversion", osversion);
        params.put("proto", proto);
        params.put("smid", smid);
        params.put("mtid", mtid);
        params.put("mtxid", mtxid);
        params.put("logid", logid);
        params.put("cpu", cpu);
        params.put("ram", ram);
        params.put("ndid", ndid);
        params.put("source_info", source_info);
        params.put("dev_name", dev_name);
        params.put("oaid",oaid);
        params.put("lca_coun", lca_coun);
        params.put("lca_lang", lca_lang);
        return params;
    }

    /**
     * Map form of toNewHttpParams, with the same keys and encrypted values.
     */
    public Map<String, String> toNewMap() {
        Map<String, String> params = new HashMap<String, String>();
        String[] uidsid = uid_sid;

        params.put("lc", lc);
        params.put("cv", cv);
        params.put("cc", cc);
        params.put("ua", ua);
        params.put("uid", uidsid[0]);
        params.put("sid", uidsid[1]);
        params.put("evid", com.quavatro.ingkee.atom.utils.EncryptUtils.encrypt(devi));
        params.put("msid", com.quavatro.ingkee.atom.utils.EncryptUtils.encrypt(imsi));
        params.put("meid", com.quavatro.ingkee.atom.utils.EncryptUtils.encrypt(imei));
        params.put("icc", icc);
        params.put("conn", conn);
        params.put("vv", vv);
        params.put("aid", aid);
        params.put("osversion", osversion);
        params.put("proto", proto);
        params.put("smid", smid);
        params.put("mtid", mtid);
        params.put("mtxid", mtxid);
        params.put("logid", logid);
        params.put("cpu", cpu);
        params.put("ram", ram);
        params.put("ndid", ndid);
        params.put("source_info", source_info);
        params.put("dev_name", dev_name);
        params.put("oaid",oaid);
        params.put("lca_coun", lca_coun);
        params.put("lca_lang", lca_lang);
        return params;
    }

    /**
     * Keys come in a fixed order joined by "&". Only five values pass through paramEncoder and the
     * rest are appended as they are; StringBuffer writes a null as "null", so an unset uid gives
     * "uid=null".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String[] uidsid = uid_sid;
        sb.append("lc=").append(lc).append("&").append("cv=").append(cv).append("&").append("cc=")
                .append(cc).append("&").append("ua=").append(paramEncoder(ua)).append("&")
                .append("uid=").append(uidsid[0]).append("&").append("sid=").append(uidsid[1])
                .append("&").append("devi=").append(devi).append("&").append("imsi=").append(imsi)
                .append("&").append("imei=").append(imei).append("&").append("icc=").append(icc)
                .append("&").append("conn=").append(conn).append("&").append("vv=").append(vv)
                .append("&").append("aid=").append(aid).append("&").append("osversion=")
                .append(osversion).append("&").append("mtid=").append(paramEncoder(mtid))
                .append("&").append("mtxid=").append(paramEncoder(mtxid)).append("&")
                .append("proto=").append(proto).append("&").append("smid=").append(paramEncoder(smid))
                .append("&").append("logid=").append(paramEncoder(logid)).append("&")
                .append("cpu=").append(cpu).append("&").append("ram=").append(ram).append("&")
                .append("ndid=").append(ndid).append("&").append("source_info=").append(source_info)
                .append("&").append("dev_name=").append(dev_name)
                .append("&").append("oaid=").append(oaid)
                .append("&").append("lca_coun=").append(lca_coun).append("&").append("lca_lang=").append(lca_lang);

        return sb.toString();
    }

    /**
     * The same string as toString, except that devi, imsi and imei are replaced by evid, msid and
     * meid with encrypted values.
     */
    public String toNewString() {
        StringBuffer sb = new StringBuffer();
        String[] uidsid = uid_sid;

        sb.append("lc=").append(lc).append("&").append("cv=").append(cv).append("&").append("cc=")
                .append(cc).append("&").append("ua=").append(paramEncoder(ua)).append("&")
                .append("uid=").append(uidsid[0]).append("&").append("sid=").append(uidsid[1])
                .append("&").append("evid=").append(com.quavatro.ingkee.atom.utils.EncryptUtils.encrypt(devi))
                .append("&").append("msid=").append(com.quavatro.ingkee.atom.utils.EncryptUtils.encrypt(imsi))
                .append("&").append("meid=").append(com.quavatro.ingkee.atom.utils.EncryptUtils.encrypt(imei))
                .append("&").append("icc=").append(icc).append("&").append("conn=").append(conn)
                .append("&").append("vv=").append(vv).append("&").append("aid=").append(aid)
                .append("&").append("osversion=").append(osversion).append("&").append("mtid=")
                .append(paramEncoder(mtid)).append("&").append("mtxid=").append(paramEncoder(mtxid))
                .append("&").append("proto=").append(proto).append("&").append("smid=")
                .append(paramEncoder(smid)).append("&").append("logid=").append(paramEncoder(logid))
                .append("&").append("cpu=").append(cpu).append("&").append("ram=").append(ram)
                .append("&").append("ndid=").append(ndid).append("&").append("source_info=")
                .append(source_info).append("&").append("dev_name=").append(dev_name)
                .append("&").append("oaid=").append(oaid)
                .append("&").append("lca_coun=").append(lca_coun).append("&").append("lca_lang=").append(lca_lang);

        return sb.toString();
    }

    public String getSid() {
        // Index 1 of the pair holds sid, and index 0 holds uid.
        return uid_sid[1];
    }

    public String getUid() {
        return uid_sid[0];
    }

    public String getAid() {
        return aid;
    }

    public String getMtxid() {
        return mtxid;
    }

    public String getMtid() {
        return mtid;
    }

    public String getIcc() {
        return icc;
    }

    public String getImei() {
        return imei;
    }

    public String getImsi() {
        return imsi;
    }

    public String getVv() {
        return vv;
    }

    public String getDevi() {
        return devi;
    }

    public String getEvid() {
        // Computed from devi on each call, giving the same value the "New" exporters send as evid.
        return com.quavatro.ingkee.atom.utils.EncryptUtils.encrypt(devi);
    }

    public String getAppId() {
        return appId;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getCv() {
        return cv;
    }

    public String getCc() {
        return cc;
    }

    public String getLc() {
        return lc;
    }

    public String getUa() {
        return ua;
    }

    public String getConn() {
        return conn;
    }


    public String getOsversion() {
        return osversion;
    }

    public String getProto() {
        return proto;
    }

    public String getSmid() {
        return smid;
    }

    public String getLogid() {
        return logid;
    }

    public String getCpu() {
        return cpu;
    }

    public String getRam() {
        return ram;
    }

    public String getNdid() {
        return ndid;
    }

    public String getSource_info() {
        return source_info;
    }

    public String getDev_name() {
        return dev_name;
    }

    public String getOaid() {
        return oaid;
    }
}
