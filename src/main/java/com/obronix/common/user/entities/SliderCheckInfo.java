package com.obronix.common.user.entities;

/**
 * 滑块验证信息
 */
public class SliderCheckInfo {
    // "滑动图片类型的验证token"
    public String validate_token;
    // "滑动图片轨迹"
    public String black_box;

}
