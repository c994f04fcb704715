/*
 * A source-retained annotation with no elements that can be placed on parameters, fields, local
 * variables and methods. Its String fields are implicitly public static final constants naming
 * third-party platforms, and the compiler discards the annotation itself.
 */
package com.obronix.common.user.api.param;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE, ElementType.METHOD})
public @interface ThirdPlatform {
    String PLATFORM_FACEBOOK = "facebook";
    String PLATFORM_GOOGLE = "google";
    String PLATFORM_WECHAT = "weixin";
    String PLATFORM_QQ = "qq";
    String PLATFORM_SNAPCHAT = "snapchat";
    String PLATFORM_TIKTOK = "tiktok";
    String PLATFORM_SINA_WEIBO = "weibo";
    String PLATFORM_SHANYAN = "shanyan";
    String PLATFORM_JIGUANG = "jiguang";
}
