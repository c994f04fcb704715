/*
 * A mutable record of one tracked event, made of public string fields plus a free-form md_einfo
 * object. The Jsons helper converts it to and from JSON, and reset returns every field to null so
 * an instance can be refilled.
 */
package com.quavatro.ingkee.tracker.model;

import com.quavatro.ingkee.json.Jsons;

public class TrackerData {
    public String md_mod;
    public String md_logid;
    public Object md_einfo;
    public String md_etime;
    public String md_path;
    public String md_session;
    public String md_chk;
    public String md_etype;
    public String md_userid;
    public String md_eid;

    public String toJson() {
        return Jsons.toJson(this);
    }

    public static TrackerData fromJson(String json) {
        return Jsons.fromJson(json, TrackerData.class);
    }

    /**
     * Clears all ten fields, md_einfo included; a newly added field must also be cleared here or
     * it survives a reset.
     */
    public void reset() {
        md_mod = null;
        md_logid = null;
        md_einfo = null;
        md_etime = null;
        md_path = null;
        md_session = null;
        md_chk = null;
        md_etype = null;
        md_userid = null;
        md_eid = null;
    }
}
