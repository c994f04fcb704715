package com.wellara.core.event;

/**
 * 公共事件
 */

public class CommonEvent {

    /**
     * 允许读取外部存储
     */
    public static final String PERMISSION_GRANT_READ_EXTERNAL_STORAGE = "PERMISSION_GRANT_READ_EXTERNAL_STORAGE";

    /**
     * 拒绝读取外部存储
     */
    public static final String PERMISSION_DENY_READ_EXTERNAL_STORAGE = "PERMISSION_DENY_READ_EXTERNAL_STORAGE";
    /**
     * 允许写外部存储
     */
    public static final String PERMISSION_GRANT_WRITE_EXTERNAL_STORAGE = "PERMISSION_GRANT_WRITE_EXTERNAL_STORAGE";

    /**
     * 拒绝写外部存储
     */
    public static final String PERMISSION_DENY_WRITE_EXTERNAL_STORAGE = "PERMISSION_DENY_WRITE_EXTERNAL_STORAGE";

    /**
     * 允许使用相机
     */
    public static final String PERMISSION_GRANT_CAMERA = "PERMISSION_GRANT_CAMERA";

    /**
     * 拒绝使用相机
     */
    public static final String PERMISSION_DENY_CAMERA = "PERMISSION_DENY_CAMERA";
    /**
     * 允许录制视频
     */
    public static final String PERMISSION_GRANT_RECORD_VIDEO = "PERMISSION_GRANT_RECORD_VIDEO";

    /**
     * 拒绝录制视频
     */
    public static final String PERMISSION_DENY_RECORD_VIDEO = "PERMISSION_DENY_RECORD_VIDEO";

    /**
     * 允许录音
     */
    public static final String PERMISSION_GRANT_RECORD_AUDIO = "PERMISSION_GRANT_RECORD_AUDIO";

    /**
     * 拒绝录音
     */
    public static final String PERMISSION_DENY_RECORD_AUDIO = "PERMISSION_DENY_RECORD_AUDIO";
    /**
     * 允许获取精确位置
     */
    public static final String PERMISSION_GRANT_ACCESS_FINE_LOCATION = "PERMISSION_GRANT_ACCESS_FINE_LOCATION";

    /**
     * 拒绝获取精确位置
     */
    public static final String PERMISSION_DENY_ACCESS_FINE_LOCATION = "PERMISSION_DENY_ACCESS_FINE_LOCATION";

}
