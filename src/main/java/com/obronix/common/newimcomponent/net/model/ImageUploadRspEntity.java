package com.obronix.common.newimcomponent.net.model;

import com.obronix.common.baselibcomponent.util.ProguardKeep;

/**
 * 图片上传结果
 */
public class ImageUploadRspEntity implements ProguardKeep {
    public String url;
}
