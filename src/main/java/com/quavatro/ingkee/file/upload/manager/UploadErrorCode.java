/*
 * Codes passed to onFailure for config, empty path, missing file, token and upload failures.
 */
package com.quavatro.ingkee.file.upload.manager;

public class UploadErrorCode {

    public static final int ERROR_NO_FILE = 1001;
    public static final int ERROR_FILEPATH_EMPTY = 1002;
    public static final int ERROR_ZIP = 1003;
    public static final int ERROR_TOKEN = 1004;
    public static final int ERROR_UPLOAD = 1005;
    public static final int ERROR_CONFIG = 1006;
}
