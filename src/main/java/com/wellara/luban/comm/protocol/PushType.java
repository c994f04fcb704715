package com.wellara.luban.comm.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE_PARAMETER, ElementType.FIELD, ElementType.PARAMETER})
public @interface PushType {
    /**
     * 华为 HMS
     */
    int HMS = 8;
    /**
     * 小米 XiaoMi Push
     */
    int XIAO_MI = 3;
    /**
     * OPPO Push
     */
    int OPPO = 9;
    /**
     * VIVO Push
     */
    int VIVO = 10;
    /**
     * 映客 InKe Push
     */
    int INKE = 6;
    /**
     * FCM
     */
    int FCM = 14;
    /**
     * 极光 JPush
     */
    int JPUSH = 2;
}
