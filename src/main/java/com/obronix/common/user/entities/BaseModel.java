/*
 * Carries only a result code and message; isSuccess treats dm_error 0 as success and any other
 * value as failure.
 */
package com.obronix.common.user.entities;

import com.quavatro.ingkee.base.utils.ProguardKeep;

/**
 * 只有成功/失败信息的输出数据类
 */
public class BaseModel implements ProguardKeep {

    public int dm_error;
    public String error_msg;

    public boolean isSuccess() {
        return dm_error == 0;
    }
}
