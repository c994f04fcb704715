/*
 * Plain holder for one bind entry: unionid, uid and plat, with JSON keys equal to the field names.
 */
package com.obronix.common.user.api;

public class BindInfo {
    public String unionid;
    public long uid;
    public String plat;
}
