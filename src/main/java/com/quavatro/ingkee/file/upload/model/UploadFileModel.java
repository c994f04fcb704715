/*
 * Serializable record of one file to upload, holding a file path or base64 content, its length and
 * md5, an upload state starting at 0, and the entity later fetched from the server.
 */
package com.quavatro.ingkee.file.upload.model;

import java.io.Serializable;

public class UploadFileModel implements Serializable {
    public static final long serialVersionUID = 1L;
    public String task;
    public String type;

    //如果是base64编码的图片该字段有值
    public String base64;
    //文件路径地址
    public String filePath;
    public long length;// 文件长度
    public String realMd5;// 文件的原始md5
    public String opt = "";
    public int uploadState = 0;// 上传状态
    public UploadUrlEntity uploadUrlEntity = null;// 从服务器请求到的数据

    @Override
    public String toString() {
        // The text is labelled ReqUploadFileEntity and prints filePath as cacheFilePath and
        // realMd5 as md5; task, uploadState and uploadUrlEntity are left out.
        return "ReqUploadFileEntity{" +
                "cacheFilePath='" + filePath + '\'' +
                ", type='" + type + '\'' +
                ", base64='" + base64 + '\'' +
                ", md5='" + realMd5 + '\'' +
                ", length=" + length +
                ", opt=" + opt +
                '}';
    }
}
