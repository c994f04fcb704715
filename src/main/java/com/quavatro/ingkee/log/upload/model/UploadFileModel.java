/*
 * Serializable record of one file to upload: its cache path, md5, type, base64 content, length and
 * upload state, paired with the UploadUrlEntity target and a task string.
 */
package com.quavatro.ingkee.log.upload.model;

import java.io.Serializable;

public class UploadFileModel implements Serializable {
    public static final long serialVersionUID = 1L;

    public int uploadState = 0;
    /**
     * cache路径
     */
    public String filePath;

    public String realMd5;

    public String type;

    public String base64;

    public long length;
    public UploadUrlEntity uploadUrlEntity;
    public String task;

    @Override
    public String toString() {
        return "ReqUploadFileEntity{" +
                "cacheFilePath='" + filePath + '\'' +
                ", type='" + type + '\'' +
                ", base64='" + base64 + '\'' +
                ", md5='" + realMd5 + '\'' +
                ", length=" + length +
                '}';
    }
}
