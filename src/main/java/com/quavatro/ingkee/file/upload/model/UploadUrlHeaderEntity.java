package com.quavatro.ingkee.file.upload.model;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * 请求上传地址返回参数中 上传地址后面的参数
 */
@SuppressWarnings("serial")
public class UploadUrlHeaderEntity  extends LinkedHashMap<String, List<String>> {

}
