package com.wellara.core.network.http;

import com.wellara.core.network.model.BaseRequest;

/**
 * 说明：文件上传
 */
public class UploadRequest extends BaseRequest {
    /* 文件路径 */
    public String filePath;

    /* 文件上传类型 */
    public String contentType;

}
