/*
 * Source-only annotation listing the string codes for verification types; it leaves no trace at
 * runtime.
 */
package com.obronix.common.user.risk;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 验证方式
 */
@Retention(RetentionPolicy.SOURCE)
public @interface VerifyManner {
    String SMS = "sms";
    String SLIDER = "slider";
    String TENCENT_FACE = "tx_face";
}
