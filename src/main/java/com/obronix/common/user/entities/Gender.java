/*
 * Final holder of int gender constants, with a nested Genders annotation that has no elements and
 * is discarded after compilation.
 */
package com.obronix.common.user.entities;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Gender {
    // 性别 Female, 0
    public static final int FEMALE = 0;
    // 性别 Male, 1
    public static final int MALE = 1;
    // 性别 默认
    public static final int DEFAULT = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Genders {
    }
}
