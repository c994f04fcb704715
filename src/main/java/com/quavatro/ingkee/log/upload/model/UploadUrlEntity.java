/*
 * Serializable description of one upload target: local file path, HTTP method, url, effect_url,
 * headers, form model and file md5.
 */
package com.quavatro.ingkee.log.upload.model;

import java.io.Serializable;

public class UploadUrlEntity implements Serializable {
    public static final long serialVersionUID = 1L;

    public String fileLocalPath;//文件本地地址

    /**
     * method, url and effect_url start as empty strings, not null, until assigned.
     */
    public String method = "";//请求method
    public String url = "";//请求 url
    public String effect_url = "";
    public UploadUrlHeaderEntity headers;
    public UploadUrlFormEntity formModel;

    public String md5;//文件md5

    @Override
    public String toString() {
        return "UploadUrlEntity{" +
                "fileLocalPath='" + fileLocalPath + '\'' +
                ", method='" + method + '\'' +
                ", url='" + url + '\'' +
                ", effect_url='" + effect_url + '\'' +
                ", md5='" + md5 + '\'' +
                '}';
    }
}
