/*
 * Parameter entity carrying a preset IM version string and an untyped extra payload.
 */
package com.obronix.common.newimcomponent.net.model;

public class NvwaIMParamEntity {
    public String ik_im_version = "0.0.79";
    public Object extra;
}
