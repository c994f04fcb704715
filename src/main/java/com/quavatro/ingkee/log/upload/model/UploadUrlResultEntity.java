/*
 * Serializable reply listing upload targets with an error code and message.
 */
package com.quavatro.ingkee.log.upload.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UploadUrlResultEntity implements Serializable {
    public static final long serialVersionUID = -1L;

    public String error_msg;
    public int dm_error;

    public ArrayList<UploadUrlEntity> response = new ArrayList<UploadUrlEntity>();

    /**
     * Success means dm_error is exactly 0.
     */
    public boolean isSuccess() {
        return dm_error == 0;
    }
}
