package com.quavatro.ingkee.log.upload.manager;

/**
 * 日志上传错误代码，在日志过程中遇到以下返回值说明上传失败
 */
public class UploadErrorCode {

    /**
     * 无日志路径
     */
    public static final int ERROR_NO_LOG_PATH = 1001;

    /**
     * 日志路径下无日志内容
     */
    public static final int ERROR_LOG_PATH_EMPTY = 1002;

    /**
     * 日志压缩错误
     */
    public static final int ERROR_ZIP = 1003;

    /**
     * 请求token错误
     */
    public static final int ERROR_TOKEN = 1004;

    /**
     * 上传失败
     */
    public static final int ERROR_UPLOAD = 1005;

}
