/*
 * Serializable bundle of per-file fields: task, type, md5, length and opt.
 */
package com.quavatro.ingkee.file.upload.model;

import java.io.Serializable;

public class ReqUploadUrlParamEntity implements Serializable {
    //任务ID
    public String task;
    public String type;
    public String md5;
    public long length;
    public String opt;
}
