/*
 * Plain holder of ten public String fields, with similarity and liveRate also kept as text; all of
 * them start null.
 */
package com.obronix.common.user.entities;

public class FaceCheckInfo {
    public String orderNo;
    public String bizSeqNo;
    public String idType;
    public String idNo;
    public String name;
    public String photo;
    public String video;
    public String similarity;
    public String liveRate;
    public String occurredTime;
}
