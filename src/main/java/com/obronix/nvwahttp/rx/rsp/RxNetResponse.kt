/*
 * Response type extending RspBase that can also carry an optional RspMeta.
 */
package com.obronix.nvwahttp.rx.rsp

import com.obronix.nvwahttp.base.RspBase
import com.obronix.nvwahttp.base.RspMeta

/**
 * Rxjava stub 返回值
 */
open class RxNetResponse<T> : RspBase<T>() {

    var rspMeta: RspMeta? = null

    fun getOriginStr(): String? {
        // Returns null whenever rspMeta has not been set.
        return rspMeta?.originStr
    }
}
